package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;

public class LoginTest extends ShopTestSupport {

	@Test
	public void launcherShowsTheLoginScreen() {
		Activity screen = launch();
		List<String> texts = texts(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("登录"));
	}
}
