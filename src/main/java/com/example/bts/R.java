package com.example.bts;

public final class R {
	private R() {}
}
