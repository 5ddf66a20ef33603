package com.dorverix.model;

/**
 * One page of a multimedia message: at most a picture or a video, a sound and a text.
 */
public class Slide {
    private ImageSource image;
    private VideoSource video;
    private AudioSource audio;
    private String text;

    /** Takes the media if its place is free; false when it belongs on the next slide. */
    boolean add(MediaModel media) {
        if (media instanceof ImageSource && image == null && video == null) {
            image = (ImageSource) media;
        } else if (media instanceof VideoSource && image == null && video == null) {
            video = (VideoSource) media;
        } else if (media instanceof AudioSource && audio == null) {
            audio = (AudioSource) media;
        } else {
            return false;
        }
        return true;
    }

    boolean addText(String value) {
        if (text != null) {
            return false;
        }
        text = value;
        return true;
    }

    public boolean hasImage() {
        return image != null;
    }

    public boolean hasVideo() {
        return video != null;
    }

    public boolean hasAudio() {
        return audio != null;
    }

    public boolean hasText() {
        return text != null;
    }

    public ImageSource getImage() {
        return image;
    }

    public VideoSource getVideo() {
        return video;
    }

    public AudioSource getAudio() {
        return audio;
    }

    public String getText() {
        return text;
    }
}
