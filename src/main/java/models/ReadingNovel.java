/*
 * Realm record for one novel the user is reading, keyed by novelId, so two stored novels cannot
 * share an id. It stores display details (identifier, image, name and genres) alongside the
 * reading position and that chapter's name. The full constructor sets them all at once, or the
 * setters set them one by one.
 */
package models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ReadingNovel extends RealmObject{
    @PrimaryKey
    public int novelId;
    public String novelIdentifier;
    public String novelImage;
    public String novelName;
    public String novelGenres;
    /**
     * Chapter position as a plain int; nothing here bounds it, so any range check belongs to
     * callers.
     */
    public int positionChapters;
    public String chapterName;

    /**
     * Realm needs a public no-argument constructor to build instances when reading records back.
     */
    public ReadingNovel() {}
    public ReadingNovel(int novelId, String novelIdentifier, String novelImage, String novelName, String novelGenres, int positionChapters, String chapterName) {
        this.novelId = novelId;
        this.novelIdentifier = novelIdentifier;
        this.novelImage = novelImage;
        this.novelName = novelName;
        this.novelGenres = novelGenres;
        this.positionChapters = positionChapters;
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getNovelGenres() {
        return novelGenres;
    }

    public int getNovelId() {
        return novelId;
    }

    public String getNovelIdentifier() {
        return novelIdentifier;
    }

    public String getNovelImage() {
        return novelImage;
    }

    public String getNovelName() {
        return novelName;
    }

    public int getPositionChapters() {
        return positionChapters;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setNovelGenres(String novelGenres) {
        this.novelGenres = novelGenres;
    }

    public void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    public void setNovelIdentifier(String novelIdentifier) {
        this.novelIdentifier = novelIdentifier;
    }

    public void setNovelImage(String novelImage) {
        this.novelImage = novelImage;
    }

    public void setNovelName(String novelName) {
        this.novelName = novelName;
    }

    public void setPositionChapters(int positionChapters) {
        this.positionChapters = positionChapters;
    }

    /**
     * These read the same fields as getNovelId and getNovelIdentifier, accessing the field
     * directly.
     */
    public int realmGet$novelId() {
        return this.novelId;
    }

    public String realmGet$novelIdentifier() {
        return this.novelIdentifier;
    }
}
