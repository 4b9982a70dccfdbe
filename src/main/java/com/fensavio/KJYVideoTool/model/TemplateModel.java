/*
 * Carries one page of a category's cards, with a flag telling whether a further page can be
 * requested.
 */
package com.fensavio.KJYVideoTool.model;

import java.util.List;

/**
 * One page of a category's templates.
 */
public class TemplateModel {
    private List<ActivityModel> list;
    private boolean hasNext;

    public List<ActivityModel> getList() {
        return list;
    }

    public boolean isHasNext() {
        return hasNext;
    }
}
