// Stand-in for the Introduction library's Slide, which no registry here serves: one page of the intro.
package com.rubengees.introduction.entity;

public class Slide {
    public int title;
    public int description;
    public int color;
    public int image;

    public Slide withTitle(int title) {
        this.title = title;
        return this;
    }

    public Slide withDescription(int description) {
        this.description = description;
        return this;
    }

    public Slide withColorResource(int color) {
        this.color = color;
        return this;
    }

    public Slide withImage(int image) {
        this.image = image;
        return this;
    }
}
