/*
 * Event payload carrying a list of UsageData records, held by reference in usagDatas and null
 * until set.
 */
package com.galvedex.event;

import com.pelvaro.cpbm.platform.model.UsageData;
import java.util.List;

public class MissingProductEvent extends EventPayload {

    private List<UsageData> usagDatas;

    public List<UsageData> getUsagDatas() {
        return usagDatas;
    }

    public void setUsagDatas(List<UsageData> usagDatas) {
        this.usagDatas = usagDatas;
    }
}
