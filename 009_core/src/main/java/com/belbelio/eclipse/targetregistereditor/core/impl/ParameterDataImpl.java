/*
 * Stores parameters in named contexts, each mapping parameter names to values. Every change is
 * reported to the container from setContainer, with the host data and DataField.Param. Before a
 * container is set, changes are kept but not reported.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.ParameterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

import java.util.HashMap;
import java.util.Map;

class ParameterDataImpl implements ParameterData
{
    private IDataContainer container;
    // contextName->parammap.
    private HashMap<String,HashMap<String,String>> paramMap;
    /**
     * The object named as changed in each report; MemoryDataImpl passes itself.
     */
    private TargetData hostData;

    ParameterDataImpl(TargetData hostData)
    {
        super();
        this.hostData = hostData;
        paramMap = new HashMap<String,HashMap<String,String>>();
    }

    public void addContext(String contextName)
    {
        if(!paramMap.containsKey(contextName))
        {
            // The context starts with a null map. addParameter or setParameters create the map
            // later, and until then getParameters returns an empty array.
            paramMap.put(contextName, null);
            dataChanged();
        }
    }


    public void addParameter(String contextName, String name, String value)
    {
        // Null or empty context names are ignored.
        if(Tools.isEmpty(contextName))
        {
            return;
        }
        boolean changed=false;

        HashMap<String,String> map=paramMap.get(contextName);
        if(map==null)
        {
            map=new HashMap<String,String>();
            paramMap.put(contextName, map);
            changed=true;
        }
        
        // A blank name adds nothing. The call still creates the context's map, and reports a
        // change, if the context had none.
        if(Tools.isSolid(name))
        {
            if(!map.containsKey(name))
            {
                changed=true;
            }
            
            // An existing value is replaced. A change is reported when the name is new or the
            // value differs.
            String old=map.put(name, value);
            if(!changed && Tools.isChanged(old, value))
            {
                changed=true;
            }
        }
        
        if(changed)
        {
            dataChanged();
        }
    }

    public void removeContext(String contextName)
    {
        HashMap<String,String> map=paramMap.remove(contextName);
        // A context added by addContext and never filled holds null, so removing it reports no
        // change.
        if(map!=null)
        {
            dataChanged();
        }
    }

    public String[] getContexts()
    {
        // Order follows the HashMap and is unspecified.
        return paramMap.keySet().toArray(new String[0]);
    }

    public String[][] getParameters(String contextName)
    {
        HashMap<String,String> map=paramMap.get(contextName);
        if(map==null)
        {
            return new String[0][0];
        }
        
        // Each row is the name then the value, with a null value returned as an empty string.
        String[][] rslt=new String[map.size()][2];
        int cnt = 0;
        for(Map.Entry<String, String> entry:map.entrySet())
        {
            String val = entry.getValue();
            String key = entry.getKey();
            rslt[cnt][0] = key;
            rslt[cnt][1] = val == null ? "" : val; //$NON-NLS-1$
            cnt++;
        }
        
        return rslt;
    }

    public void setParameters(String contextName, String[][] params)
    {
        // Existing parameters of the context are discarded first.
        HashMap<String,String> map=paramMap.get(contextName);
        if(map==null)
        {
            map=new HashMap<String,String>();
        }
        else
        {
            map.clear();
        }
        
        // Each row needs at least two entries; rows whose first entry is blank are skipped.
        for (int i = 0; i < params.length; i++)
        {
            String[] param = params[i];
            if(Tools.isSolid(param[0]))
            {
                map.put(param[0], param[1]);
            }
        }
        paramMap.put(contextName, map);
        // Reported on every call, even when the parameters match the previous ones.
        dataChanged();
    }

    public void setContainer(IDataContainer container)
    {
        this.container=container;
    }

    private void dataChanged()
    {
        if(container!=null)
        {
            container.dataChanged(hostData, DataField.Param);
        }
    }

    
}
