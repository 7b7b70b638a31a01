package com.ralraria.coinflip;

/**
 * One catalogue entry; its id is its index in CoinRegistry.coins. firstFace 0 shows the front
 * first.
 */
public class Coin {

	private final String id, name, frontAsset, backAsset;
	private final int firstFace;

	public Coin(int index, String name, String frontAsset, String backAsset,
			int firstFace) {
		this.id = String.valueOf(index);
		this.name = name;
		this.frontAsset = frontAsset;
		this.backAsset = backAsset;
		this.firstFace = firstFace;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFrontAsset() {
		return frontAsset;
	}

	public String getBackAsset() {
		return backAsset;
	}

	public int getFirstFace() {
		return firstFace;
	}
}
