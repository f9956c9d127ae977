/*
 * Mutable data for one grid or list entry. Each of the three constructors fills a different subset
 * of fields, and any field a constructor skips keeps the Java default: null for the Integer and
 * String fields, 0 for the int fields. HomeFragmentLoanCategoryListAdapter reads the heading and
 * the icon color, and only the (String, int) constructor sets the color.
 */
package com.lanlato.mortgagecalculator.bean;

public class GridDataBean {
    private Integer image;
    private int score;
    private Integer scoreImage;
    private String headingText;
    private String subHeadingText;
    /**
     * A packed color int passed directly to View.setBackgroundColor by the category adapter; it is
     * 0 unless the (String, int) constructor or the setter sets it.
     */
    private int iconColor;
    private int backgroundColor;

    public GridDataBean (Integer image, String headingText, String subHeadingText, int score)
    {
        this.image = image;
        this.score = score;
        this.headingText = headingText;
        this.subHeadingText = subHeadingText;
    }

    public GridDataBean(Integer image, String headingText){
        this.image = image;
        this.score = score;
        this.headingText = headingText;
        this.subHeadingText = subHeadingText;
    }

    /**
     * Sets only the heading and the icon color; image and subheading stay null and score stays 0.
     */
    public GridDataBean(String headingText, int iconColor){
        this.headingText = headingText;
        this.iconColor = iconColor;
    }

    public Integer getImage(){
        return image;
    }
    public void setImage(Integer image){
        this.image = image;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getHeadingText() {
        return headingText;
    }

    public void setHeadingText(String headingText) {
        this.headingText = headingText;
    }

    public String getSubHeadingText() {
        return subHeadingText;
    }

    public void setSubHeadingText(String subHeadingText) {
        this.subHeadingText = subHeadingText;
    }

    public int getScoreImage() {
        return scoreImage;
    }

    public void setScoreImage(int scoreImage) {
        this.scoreImage = scoreImage;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
