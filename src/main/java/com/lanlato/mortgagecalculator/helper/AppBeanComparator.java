/*
 * Returns a new list holding the same elements sorted ascending by getSequenceId, leaving the
 * input list unchanged.
 */
package com.lanlato.mortgagecalculator.helper;

import com.lanlato.mortgagecalculator.bean.MyAppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppBeanComparator {

    public static List<MyAppBean> sortAppList(List<MyAppBean> list) {

        List<MyAppBean> newList = new ArrayList<>(list);

        Collections.sort(newList, new Comparator<MyAppBean>() {
            public int compare(MyAppBean o1, MyAppBean o2) {
                // A negative result places o1 first: ids 5 and 2 give 3, so 2 sorts before 5.
                // Collections.sort is stable, so equal ids keep their input order.
                return o1.getSequenceId() - o2.getSequenceId();
            }
        });

        return newList;
    }
}
