package com.engine;

public class DialogMessage
{
	public String title;
	public String message;

	public DialogMessage(String title, String message)
	{
		this.title = title;
		this.message = message;
	}
}
