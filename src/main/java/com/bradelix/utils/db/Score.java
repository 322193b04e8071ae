/*
 * Plain holder for one score row, filled by ScoreTableServer's query and written back by its
 * insert.
 */
package com.bradelix.utils.db;

/**
 * A row of the score table: an index image, when it was last recognised (epoch ms as text) and its
 * clear score.
 */
public class Score {
	private String imageId;
	/**
	 * Kept as text because the column is TEXT; parse it as a long before comparing times.
	 */
	private String lastRecoTime;
	private int score;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getLastRecoTime() {
		return lastRecoTime;
	}

	public void setLastRecoTime(String lastRecoTime) {
		this.lastRecoTime = lastRecoTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
