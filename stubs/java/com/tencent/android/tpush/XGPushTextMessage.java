// Stand-in for the push service's SDK (XG push), which can't be had here. Only what the app calls.
package com.tencent.android.tpush;

/** A pushed text message: title, content and the sender's custom content (JSON text or null). */
public class XGPushTextMessage {

	private final String title;
	private final String content;
	private final String customContent;

	public XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage[title=" + title + ", content=" + content + ", customContent="
				+ customContent + "]";
	}
}
