/*
 * Holds a numeric code with its message as plain text and as styled Spanned text.
 */
package pl.obronor.android.obronor.ui;

import android.text.Spanned;

public class MessageItem {
	public int code;
	public String text;
	public Spanned html;

	public MessageItem(int code, String text, Spanned html) {
		super();
		this.code = code;
		this.text = text;
		this.html = html;
	}
}
