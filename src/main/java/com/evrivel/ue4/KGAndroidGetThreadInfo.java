/*
 * Lists the calling process's thread ids by reading the entry names under /proc/self/task and
 * parsing each as an int into a static array. When the listing is null or an exception occurs, it
 * returns whatever the array last held, which is null before any successful call.
 */
package com.evrivel.ue4;

import java.io.File;

public class KGAndroidGetThreadInfo
{
    static int[] threadIDArray;
    public static int[] GetThreadIDList()
    {
        try
        {
             File f = new File("/proc/self/task");
             String[] results = null;
             results=f.list();
             if(results != null)
             {
                 // File.list() normally omits "." and "..", so size the array by the entries actually kept
                 int count = 0;
                 for (String name : results)
                 {
                     if(!name.equals(".") && !name.equals(".."))
                     {
                         count++;
                     }
                 }
                 // Sized from the first pass, so every slot is filled when all names parse.
                 threadIDArray = new int[count];
                 int index = 0;
                 for ( int i = 0; i<results.length; i++)
                 {
                     if(!results[i].equals(".") && !results[i].equals(".."))
                     {
                         // A non-numeric name throws here, and the catch leaves the rest of the
                         // new array zero.
                         threadIDArray[index++] = Integer.parseInt(results[i]);
                     }
                 }
             }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         // Returns the shared static array itself, so the next call replaces it.
         return threadIDArray;
     }
}
