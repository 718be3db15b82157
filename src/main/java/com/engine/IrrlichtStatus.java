package com.engine;

public class IrrlichtStatus
{
	public boolean mQuit;
}
