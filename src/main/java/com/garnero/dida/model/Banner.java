/*
 * Serializable slider banner with a picture URL, a title and click targets, where target holds a
 * MaterialData. Only id, url and sliderTarget can be set after creation; title, target and
 * interactionTarget have getters only.
 */
package com.garnero.dida.model;

import java.io.Serializable;

public class Banner implements Serializable {
    private String id;
    private String url;
    private String title;
    private String sliderTarget;
    private MaterialData target;
    private String interactionTarget;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTitle() { return title; }
    public String getSliderTarget() { return sliderTarget; }
    public void setSliderTarget(String sliderTarget) { this.sliderTarget = sliderTarget; }
    public MaterialData getTarget() { return target; }
    public String getInteractionTarget() { return interactionTarget; }
}
