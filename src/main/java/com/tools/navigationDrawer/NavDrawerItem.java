/*
 * Holds the title of one navigation drawer row and nothing else.
 */
package com.tools.navigationDrawer;

public class NavDrawerItem
{

    private String title;



    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

}
