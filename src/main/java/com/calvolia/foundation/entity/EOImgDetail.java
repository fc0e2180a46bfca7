/*
 * Entity holding the two URL strings of a picture.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * An uploaded picture.
 */
public class EOImgDetail extends HWEntityObject {

    public String imgUrl;
    public String url;
}
