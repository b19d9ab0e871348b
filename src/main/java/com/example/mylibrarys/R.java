package com.example.mylibrarys;

public final class R {
	private R() {}
}
