/*
 * Lets a logged-in user check a 16-character code entered in a DivisionEditText with the server.
 * On the keyboard's done action the value from getResult is trimmed, matched against a pattern and
 * sent with NetWorkVertifyCode, and a non-null progressDialog blocks a second submission
 * meanwhile. A result code of 1 opens a success dialog whose first button starts SearchActivity
 * with the code, and any other result shows the task's error text.
 */
package com.tl.tianli100;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.utility.DivisionEditText;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationFragment extends Fragment {
	
	DivisionEditText editText;
	private ProgressDialog progressDialog;
	/**
	 * Last submitted code; the success dialog and the SearchActivity intent read it after the
	 * request finishes.
	 */
	String code;
	Matcher mat = null;
	View messageLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		messageLayout = inflater.inflate(R.layout.activity_verification, container, false);
		return messageLayout;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageLayout.findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        
		editText = (DivisionEditText) messageLayout.findViewById(R.id.editText);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {              
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Only the done action with a non-blank value is handled; anything else falls
	            // through to return false.
	            if(actionId == EditorInfo.IME_ACTION_DONE && editText.getResult().toString().trim().length() > 0) {
	            	InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
	            	// The keyboard is hidden before validation, so it closes even when the code is
	            	// rejected.
	            	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            	if(progressDialog == null){
	            		code = editText.getResult().toString().trim();
		                // Exactly 16 ASCII letters or digits, e.g. "abcd1234abcd1234" passes while
		                // 15 characters or one with a dash shows the toast.
		                Pattern pat = Pattern.compile("^[a-zA-Z0-9]{16}$");
		                Matcher mat = pat.matcher(code);
		                if(!mat.matches()){
		                	Toast.makeText(getActivity(), "请填写16位验证码",Toast.LENGTH_SHORT).show();  
		                	return false;
		                }
	            	    // Sends only when Utils.showLogin returns true.
	            	    if(Utils.showLogin(getActivity())){
							progressDialog = ProgressDialog.show(getActivity(), "", "请稍候..");				
				            NetWork.NetWorkVertifyCode t = new NetWork.NetWorkVertifyCode();
				            t.code = code;
			                t.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
			  			        @Override
			  			        public void onFinished(NetWork.NetWorkTask task) {
			  			    	    // Dismissed before branching so the next submission is allowed
			  			    	    // whatever the result.
			  			    	    progressDialog.dismiss();  
			  			    	    progressDialog = null;
			  			    	    // 1 is the only result treated as success; any other code
			  			    	    // shows task.error.
			  			    	    if(task.mCode == 1){
	  			  				    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
	  			  					dialog.setCancelable(false);
	  			  					dialog.setTitle("验证成功");
	  			  					dialog.setMessage("恭喜您，您验证的图书为正版，验证码：" + code);  
	  			  					// The first button passes the verified code on to
	  			  					// SearchActivity; the neutral button only closes the dialog so
	  			  					// another code can be entered.
	  			  					dialog.setNegativeButton("领取增值", new DialogInterface.OnClickListener() {
	  			  						public void onClick(DialogInterface dialog, int which) {
	  			  							Intent intent = new Intent(getActivity(), SearchActivity.class);
											intent.putExtra("code", code);
											startActivity(intent);
	  			  						}
	  			  					});
	  			  					dialog.setNeutralButton("继续验证", new DialogInterface.OnClickListener() {
	  			  						public void onClick(DialogInterface dialog, int which) {
	  			  						}
	  			  					});
	  			  					dialog.show(); 
			  			    	    }else{
			  			    	    	Toast.makeText(getActivity(), task.error,Toast.LENGTH_SHORT).show();
			  			    	    }
			  			        }
			                });
			                t.execute();
	            	    }
	                }
	            	// False keeps the default editor handling after a submission attempt.
	            	return false;
	            }
	    	    return false;
	        }
	    });
	}
}
