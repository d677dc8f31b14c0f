/*
 * Base for data with a name, a GUI name and a description. Name and description are kept as
 * LangString values tagged with currentLang and read back through Tools. setName also reruns name
 * validation and fills the GUI name while it is still empty.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.DataField;

abstract class NamableData extends TargetDataImpl
{
    private String guiName;
    private LangString name;
    private LangString description;
    
    protected NamableData()
    {
        super();
        name = new LangString(currentLang,"");
        description = new LangString(currentLang, "");
    }




    public void setGUIName (String name)
    {
        if (Tools.isChanged (guiName, name))
        {
            // Tabs are removed from the stored GUI name.
            guiName = Tools.removeTabs(name);
            valueChanged (this, DataField.GUIName);
        }
    }

    public void setName (String value)
    {
        LangString ls = new   LangString(currentLang,value);
        if (Tools.isChanged (ls, name))
        {
            name = ls;
            valueChanged (this, DataField.Name);
       }
        // The name is validated on every call, changed or not, and the result replaces the "name"
        // error.
        reportError("name", Validator.validateName(this, value));
        // The first name set also becomes the GUI name unless a GUI name was given earlier; later
        // name changes leave it alone.
        if(Tools.isEmpty(guiName))
        {
            guiName=value;
        }
    }
    public String getName()
    {
        return Tools.getLangString(name);
    }
    /**
     * @return the guiName
     */
    public String getGUIName ()
    {
        return Tools.getString(guiName);
    }
    public String getNameLanguage()
    {
        return Tools.getLangStringLanguage(name);
    }
    public void setDescription(String value)
    {
        // Tabs are stripped before storing, and a changed description fires valueChanged with no
        // field.
        LangString ls = new LangString(currentLang,Tools.removeTabs(value));
        if (Tools.isChanged (ls, description))
        {
            description = ls;
            valueChanged (this, null);
        }
        description=ls;
    }
    public String getDescription()
    {
        return Tools.getLangString(description);
    }
    
    public String getDescriptionLanguage()
    {
        return Tools.getLangStringLanguage(description);
    }
    

}
