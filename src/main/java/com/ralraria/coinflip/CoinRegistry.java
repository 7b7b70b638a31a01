package com.ralraria.coinflip;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The coin catalogue from assets/coins.json: coins in file order (a coin's id is its index) and
 * the same coins by group, groups in file order.
 */
public class CoinRegistry {

	public static final String CATALOGUE = "coins.json";

	public static int selectedIndex = 0;
	public static List<Coin> coins = new ArrayList<Coin>();
	public static Map<String, List<Coin>> groups = new LinkedHashMap<String, List<Coin>>();

	public static void load(Context context) {
		List<Coin> allCoins = new ArrayList<Coin>();
		Map<String, List<Coin>> allGroups = new LinkedHashMap<String, List<Coin>>();
		try {
			InputStream in = context.getAssets().open(CATALOGUE);
			String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			JSONArray groupArray = new JSONObject(text).getJSONArray("groups");
			for (int i = 0; i < groupArray.length(); i++) {
				JSONObject group = groupArray.getJSONObject(i);
				JSONArray coinArray = group.getJSONArray("coins");
				List<Coin> members = new ArrayList<Coin>();
				for (int j = 0; j < coinArray.length(); j++) {
					JSONObject item = coinArray.getJSONObject(j);
					Coin coin = new Coin(allCoins.size(), item.getString("name"),
							item.getString("front"), item.getString("back"),
							item.optInt("firstFace", 0));
					allCoins.add(coin);
					members.add(coin);
				}
				allGroups.put(group.getString("name"), members);
			}
		} catch (Exception ex) {
			throw new IllegalStateException("cannot read " + CATALOGUE, ex);
		}
		coins = allCoins;
		groups = allGroups;
	}

	/** Index of the coin with this id; 0 when no coin has it. */
	public static int coinId(String id) {
		for (int i = 0; i < coins.size(); i++) {
			if (coins.get(i).getId().equals(id))
				return i;
		}
		return 0;
	}
}
