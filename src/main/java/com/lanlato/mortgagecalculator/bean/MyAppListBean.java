package com.lanlato.mortgagecalculator.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The my_app_list.json asset: its list of apps, empty on a new bean.
 */
public class MyAppListBean implements Serializable {

    private List<MyAppBean> apps = new ArrayList<>();

    public List<MyAppBean> getApps() {
        return apps;
    }

    public void setApps(List<MyAppBean> apps) {
        this.apps = apps;
    }
}
