package com.bravetra.lib.update;

/**
 * One section of the update server's answer: its name (with brackets), the download url, the
 * remaining lines and the md5 of the download.
 */
public class UpdateContent {

    private String name;
    private String url;
    private String content;
    private String md5;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
