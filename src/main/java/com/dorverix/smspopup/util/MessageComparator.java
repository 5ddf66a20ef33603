package com.dorverix.smspopup.util;

import com.dorverix.smspopup.provider.ContactItem;

import java.util.Comparator;

final class MessageComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        ContactItem refItem = (ContactItem) o1;
        ContactItem cmpItem = (ContactItem) o2;

        return refItem.getSortKey() < cmpItem.getSortKey() ? -1
                : (refItem.getSortKey() > cmpItem.getSortKey() ? 1 : 0);
    }
}
