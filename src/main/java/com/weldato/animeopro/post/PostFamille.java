package com.weldato.animeopro.post;

/**
 * Saved by SavePost with type POST_FAMILY, along with its padId.
 */
public class PostFamille extends Post {
    protected int padId;

    public PostFamille(String id, String picturePath, long timestamp, int padId) {
        super(id, picturePath, timestamp);
        this.padId = padId;
    }

    public int getPadId() {
        return padId;
    }
}
