// Stands in for the Umeng social SDK's request types.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
