// Stands in for the Umeng social SDK's entity: the descriptor a social service was made for.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String mEntityKey;

	public SocializeEntity(String entityKey) {
		mEntityKey = entityKey;
	}
}
