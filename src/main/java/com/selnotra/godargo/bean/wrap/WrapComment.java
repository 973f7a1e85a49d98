package com.selnotra.godargo.bean.wrap;

/**
 * 评论、点赞的结果
 */
public class WrapComment {

    /**
     * The id of the comment that was liked.
     */
    private String object_id;

    public String getObject_id() {
        return object_id;
    }
}
