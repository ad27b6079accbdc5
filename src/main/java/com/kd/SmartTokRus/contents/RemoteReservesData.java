package com.kd.SmartTokRus.contents;

/**
 * One reservation menu row: title, content text, an icon drawable id (0 for none) and menuIdx,
 * which selects the screen to open.
 */
public class RemoteReservesData {
    private String title;
    private String content;
    private int imgRes;
    private int menuIdx;

    public RemoteReservesData(String title, String content, int imgRes, int menuIdx) {
        this.title = title;
        this.content = content;
        this.imgRes = imgRes;
        this.menuIdx = menuIdx;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getImg() {
        return imgRes;
    }

    public int getMenuIdx() {
        return menuIdx;
    }
}
