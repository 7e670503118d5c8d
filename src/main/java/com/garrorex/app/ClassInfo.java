/*
 * Plain holder for one class's descriptive details: text, category ID, intensity levels, studio,
 * and video references. They are filled through a single constructor that copies each argument
 * into the matching public field.
 */
package com.garrorex.app;

public class ClassInfo {
    public int _classesID;
    public String _name;
    public String _description;
    public int _classCategoryId;
    public String _whatToBring;
    public String _calories;
    public String _youtubeID;
    public int _cardioLevel;
    public int _balanceLevel;
    public int _toneLevel;
    public int _rythemicLevel;
    public String _generalGuidelines;
    public String _studioName;
    public int _studioIcon;
    public String _classVideo;
    public String _classVideoThumb;


    /**
     * Arguments are positional and many share a type, so swapping two String or int arguments
     * compiles but fills the wrong fields.
     */
    public ClassInfo(int classesID, String name, String description, int classCategoryId, String whatToBring, String calories, String youtubeID,
            int cardioLevel, int balanceLevel, int toneLevel, int rythemicLevel, String generalGuidelines, String studioName, int studioIcon, String classVideo, String classVideoThumb) {
        this._classesID = classesID;
        this._name = name;
        this._description = description;
        this._classCategoryId = classCategoryId;
        this._whatToBring = whatToBring;
        this._calories = calories;
        this._youtubeID = youtubeID;
        this._cardioLevel = cardioLevel;
        this._balanceLevel = balanceLevel;
        this._toneLevel = toneLevel;
        this._rythemicLevel = rythemicLevel;
        this._generalGuidelines = generalGuidelines;
        this._studioName = studioName;
        this._studioIcon = studioIcon;
        this._classVideo = classVideo;
        this._classVideoThumb = classVideoThumb;
    }
}
