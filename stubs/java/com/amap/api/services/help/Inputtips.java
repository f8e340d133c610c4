/* Stand-in for the AMap search SDK's Inputtips: the places of /amap-places.json whose name contains the
 * keyword (in the query's city, when it names one), given to the listener on the main looper with code 0. */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private static Tip[] places;
	private final InputtipsQuery query;
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	/** An empty keyword finds nothing. */
	public void requestInputtipsAsyn() {
		final InputtipsListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onGetInputtips(find(), 0);
				}
			}
		});
	}

	private List<Tip> find() {
		List<Tip> found = new ArrayList<Tip>();
		String keyword = query.keyword == null ? "" : query.keyword.trim();
		if (keyword.isEmpty()) {
			return found;
		}
		for (Tip tip : places()) {
			boolean inCity = query.city == null || query.city.isEmpty() || query.city.equals(tip.city);
			if (inCity && tip.getName().contains(keyword)) {
				found.add(tip);
			}
		}
		return found;
	}

	private static synchronized Tip[] places() {
		if (places == null) {
			try (Reader in = new InputStreamReader(Inputtips.class.getResourceAsStream("/amap-places.json"),
					StandardCharsets.UTF_8)) {
				places = new Gson().fromJson(in, Tip[].class);
			} catch (Exception e) {
				throw new IllegalStateException("cannot read /amap-places.json", e);
			}
		}
		return places;
	}
}
