package com.fentetor.tiaoshishop;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start: launches the app from its launcher under Robolectric, against the shop
 * stand-in named by tiaoshi.host, and prints the texts of the screen it shows.
 */
public class AppStart extends ShopTestSupport {

	@Test
	public void start() {
		Activity screen = launch();
		// A wait whose condition holds at once, placed before the texts are read.
		waitUntil(() -> true);
		System.out.println("Screen " + screen.getClass().getSimpleName() + ":");
		for (String text : texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
