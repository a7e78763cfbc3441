// Stands in for the Umeng social SDK's factory of social services.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeEntity;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService(new SocializeEntity(descriptor));
	}
}
