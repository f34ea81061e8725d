package com.obtenex.android.entity;

/**
 * 留言消息
 */
public class ChatMessage {

	// 收到的消息（患者留言）
	public static final int RECEIVE = 1;

	private int type;
	private String content;

	public ChatMessage(int type, String content) {
		this.type = type;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
