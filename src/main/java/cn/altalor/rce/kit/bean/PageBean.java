package cn.altalor.rce.kit.bean;

import java.util.List;

/**
 * One page of a paged topic API answer. rows holds the items of the requested page and is null
 * until set.
 */
public class PageBean<T> {

    private List<T> rows;

    public List<T> getRows() {
        return rows;
    }
}
