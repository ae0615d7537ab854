/*
 * A serializable wrapper around a raw list of flow ids, set through the constructor or setter,
 * whose toString lists them.
 */
package org.valrolix.server.aqssn.ssm.common;

import java.io.Serializable;
import java.util.List;

public class GetFlowIdListResult implements Serializable {
    
    private List flowIdList;

    public GetFlowIdListResult() {
    }
    
    public GetFlowIdListResult(List flowIdList) {
        this.flowIdList = flowIdList;
    }    
    
    /**
     * @return Returns the flowIdList.
     */
    public List getFlowIdList() {
        return flowIdList;
    }
    /**
     * @param flowIdList The flowIdList to set.
     */
    public void setFlowIdList(List flowIdList) {
        this.flowIdList = flowIdList;
    }
    
    public String toString() {
        String toString = "[GetFlowIdListResult: flowIdList=";
        // A null list prints as "flowIdList=null]".
        if (flowIdList == null) {
            return toString+flowIdList+"]";
        }
        if (flowIdList.isEmpty()) {
            return toString+"]";
        }
        // Elements are joined with no separator, so ["a","b"] gives "flowIdList=ab]".
        for (int i = 0; i < flowIdList.size(); i++) {
            toString = toString+flowIdList.get(i);
        }
        return toString+"]";
    }
}
