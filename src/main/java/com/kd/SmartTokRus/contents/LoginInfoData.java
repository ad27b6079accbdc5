/*
 * Holds the texts shown for one login info entry: a title, two content texts and a flag for
 * whether the entry leads to a sub page. The texts can be replaced through setters, but the flag
 * is fixed when the object is built.
 */
package com.kd.SmartTokRus.contents;

public class LoginInfoData {
    
    private CharSequence title;
    private CharSequence content;
    private CharSequence content2;
    /**
     * Has no setter, so it keeps the value given to the constructor.
     */
    private boolean hasSubPage;
    
    /**
     * Delegates with hasSubPage set to true, so entries built this way report that they have a sub
     * page.
     */
    public LoginInfoData(CharSequence title, CharSequence content, CharSequence content2) {
        this(title, content, content2, true);
    }
    
    public LoginInfoData(CharSequence title, CharSequence content, CharSequence content2, boolean hasSubPage) {
        this.title = title;
        this.content = content;
        this.content2 = content2;
        this.hasSubPage = hasSubPage;
    }
    
    public CharSequence getTitle() {
        return title;
    }
    
    public void setTitle(CharSequence title) {
        this.title = title;
    }
    
    public CharSequence getContent() {
        return content;
    }
    
    public void setContent(CharSequence content) {
        this.content = content;
    }
    
    public CharSequence getContent2() {
        return content2;
    }
    
    public boolean hasSubPage() {
        return hasSubPage;
    }
    
    public void setContent2(CharSequence content2) {
        this.content2 = content2;
    }
}
