/*
 * Holds one message's text for the message list, read through getContent.
 */
package com.obtenex.android.entity;

/**
 * 留言消息（type：1 收到的患者留言）
 */
public class ChatMessage {

	private String content;

	public ChatMessage(int type, String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
