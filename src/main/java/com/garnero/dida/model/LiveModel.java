/*
 * Serializable live stream with a title, a brief, an audio-only flag, an admire count, a cover
 * picture and its anchor. SearchLiveAdapter prints the title together with the anchor's nick name.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class LiveModel implements Serializable {
    private String title;
    private String brief;
    private boolean audioOnly;
    private int admires;
    private AvatarData avatar;
    private Anchor anchor;

    public String getTitle() { return title; }
    public String getBrief() { return brief; }
    public boolean isAudioOnly() { return audioOnly; }
    public int getAdmires() { return admires; }
    public AvatarData getAvatar() { return avatar; }
    public Anchor getAnchor() { return anchor; }

    /**
     * Anchor profile nested in each live: nick name, picture, interest count and whether a show is
     * running now.
     */
    public static class Anchor implements Serializable {
        private String nickName;
        private AvatarData avatar;
        private int interests;
        private boolean onShowing;

        public String getNickName() { return nickName; }
        public AvatarData getAvatar() { return avatar; }
        public int getInterests() { return interests; }
        public boolean isOnShowing() { return onShowing; }
    }
}
