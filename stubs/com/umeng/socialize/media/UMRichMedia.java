// Stands in for the Umeng social SDK's rich media, held as bytes (the app makes none).
package com.umeng.socialize.media;

public abstract class UMRichMedia extends UMediaObject {
	public abstract byte[] toByte();
}
