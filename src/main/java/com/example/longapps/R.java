package com.example.longapps;

public final class R {
	private R() {}
}
