/*
 * Describes one story as Gson reads it from JSON, plus two local fields for the reader's progress
 * and current chapter name. It implements Serializable, so a whole instance can be written with
 * Java serialization. That needs every field type to be serializable too, and all of them are
 * strings, boxed numbers or an int. Fields are public and are also reachable through getters and
 * setters that only read or assign them.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoryInfo implements Serializable {
	@SerializedName("author")
	@Expose
	public String author;
	@SerializedName("bookIdentifier")
	@Expose
	public String bookIdentifier;
	@SerializedName("crawlerUrl")
	@Expose
	public String crawlerUrl;
	@SerializedName("createdAt")
	@Expose
	public String createdAt;
	@SerializedName("genres")
	@Expose
	public String genres;
	/**
	 * Numeric JSON values use boxed types, so a missing key leaves null, and unboxing such a value
	 * into an int throws NullPointerException.
	 */
	@SerializedName("id")
	@Expose
	public Integer id;
	@SerializedName("image")
	@Expose
	public String image;
	/**
	 * isHot and isPopular arrive as integers, not booleans; their accessors are named
	 * getHot/setHot and getPopular/setPopular.
	 */
	@SerializedName("isHot")
	@Expose
	public Integer isHot;
	@SerializedName("isPopular")
	@Expose
	public Integer isPopular;
	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("num_chapters")
	@Expose
	public Integer numChapters;
	@SerializedName("numberRating")
	@Expose
	public Integer numberRating;
	@SerializedName("rating")
	@Expose
	public Float rating;
	@SerializedName("source")
	@Expose
	public String source;
	@SerializedName("status")
	@Expose
	public String status;
	@SerializedName("textDescription")
	@Expose
	public String textDescription;
	@SerializedName("updatedAt")
	@Expose
	public String updatedAt;
	public int progress;
	public String chapterName;

	/**
	 * Gson uses this no-argument constructor when one is present, so fields it does not find stay
	 * null, or 0 for progress.
	 */
	public StoryInfo() { }

	/**
	 * Arguments follow the order of the field declarations above, so swapping two arguments of the
	 * same type, such as author and bookIdentifier, still compiles.
	 */
	public StoryInfo(String author, String bookIdentifier, String crawlerUrl, String createdAt, String genres, Integer id, String image, Integer isHot, Integer isPopular, String name, Integer numChapters, Integer numberRating, Float rating, String source, String status, String textDescription, String updatedAt, int progress, String chapterName) {
		this.author = author;
		this.bookIdentifier = bookIdentifier;
		this.crawlerUrl = crawlerUrl;
		this.createdAt = createdAt;
		this.genres = genres;
		this.id = id;
		this.image = image;
		this.isHot = isHot;
		this.isPopular = isPopular;
		this.name = name;
		this.numChapters = numChapters;
		this.numberRating = numberRating;
		this.rating = rating;
		this.source = source;
		this.status = status;
		this.textDescription = textDescription;
		this.updatedAt = updatedAt;
		this.progress = progress;
		this.chapterName = chapterName;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setHot(Integer isHot) {
		this.isHot = isHot;
	}

	public void setPopular(Integer isPopular) {
		this.isPopular = isPopular;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumChapters(Integer numChapters) {
		this.numChapters = numChapters;
	}

	public void setNumberRating(Integer numberRating) {
		this.numberRating = numberRating;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setRating(Float rating) {
		this.rating = rating;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTextDescription(String textDescription) {
		this.textDescription = textDescription;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getAuthor() {
		return this.author;
	}

	public String getBookIdentifier() {
		return this.bookIdentifier;
	}

	public String getCrawlerUrl() {
		return this.crawlerUrl;
	}

	public String getCreatedAt() {
		return this.createdAt;
	}

	public String getChapterName() {
		return this.chapterName;
	}

	public String getGenres() {
		return this.genres;
	}

	public Integer getId() {
		return this.id;
	}

	public String getImage() {
		return this.image;
	}

	/**
	 * Returns the boxed value, which may be null.
	 */
	public Integer getHot() {
		return this.isHot;
	}

	public Integer getPopular() {
		return this.isPopular;
	}

	public String getName() {
		return this.name;
	}

	public Integer getNumChapters() {
		return this.numChapters;
	}

	public Integer getNumberRating() {
		return this.numberRating;
	}

	/**
	 * Returns the primitive progress, which stays 0 until setProgress or the full constructor sets
	 * it.
	 */
	public int getProgress() {
		return this.progress;
	}

	public Float getRating() {
		return this.rating;
	}

	public String getSource() {
		return this.source;
	}

	public String getStatus() {
		return this.status;
	}

	public String getTextDescription() {
		return this.textDescription;
	}

	public String getUpdatedAt() {
		return this.updatedAt;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	public void setBookIdentifier(String bookIdentifier) {
		this.bookIdentifier = bookIdentifier;
	}

	public void setCrawlerUrl(String crawlerUrl) {
		this.crawlerUrl = crawlerUrl;
	}


	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setGenres(String genres) {
		this.genres = genres;
	}

	/**
	 * The id is boxed, so null is accepted and stored as given.
	 */
	public void setId(Integer id) {
		this.id = id;
	}


}
