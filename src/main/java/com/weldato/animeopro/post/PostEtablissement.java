/*
 * Establishment post holding only the base text, picture and timestamp; SavePost stores it as
 * POST_ETAB.
 */
package com.weldato.animeopro.post;

public class PostEtablissement extends Post {
    public PostEtablissement(String text, String picturePath, long timestamp) {
        super(text, picturePath, timestamp);
    }
}
