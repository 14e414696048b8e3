package com.branolor.woxiao.emoji;

/**
 * 类描述：一个表情，图片资源 id 与文字 (如 [微笑])
 */
public class ChatEmoji {

    /** 表情图片的资源 id **/
    private int id;
    /** 表情文字，如 [微笑] **/
    private String character;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
