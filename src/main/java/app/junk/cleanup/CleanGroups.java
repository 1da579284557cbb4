/*
 * Defines four file groups, each tied to one fixed folder under external storage, and the shared
 * helpers they use to list and delete that folder's files. A group's scan clears its list and
 * refills it from collectElements, clean logs an analytics event and hands the group's live
 * element list to deleteElements, and openDetails passes that list in a Bundle to a details
 * screen. Size totals change through the group's posted add and remove calls, so counters are
 * updated on the UI thread while scanning and deleting run off it. Only the documents group scans
 * subfolders.
 */
package app.junk.cleanup;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.beltarix.pro.Application;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import app.files.WhatsAppImagesFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;

import cleaner.WhatsAppCleanerFragment;

/**
 * This class is used by {@link app.junk.cleanup.CleanerFragment} to split
 * Telegram garbage to groups for cleaning.
 */
public class CleanGroups{
    /**
     * Bundle key under which a group's elements are passed to its details screen.
     */
    public static  String elementsKey="GroupElementsArray";

    /**
     * This method deletes elements from a group and removes also total size from it.
     * @param group The group which removed element belongs to.
     * @param elements List of files to delete.
     */
    private static void deleteElements(ElementGroup group,List<OptimizableElement> elements){
        // Deleting goes through the iterator so each removed file leaves the list during the loop
        // without a ConcurrentModificationException; afterwards the list holds only the files that
        // failed to delete.
        Iterator<OptimizableElement>elementsIterator=elements.iterator();
        while(elementsIterator.hasNext()){
            OptimizableElement element=elementsIterator.next();
            // File.delete returns false on failure, for example when the file is missing or cannot
            // be removed; such elements stay in the list and their bytes stay in the total, so in
            // a 5 MB group where one 2 MB file fails the total falls to 2 MB.
            if(new File(element.key).delete()){
                elementsIterator.remove();
                // The size change is posted to the UI thread rather than applied here, so the
                // total can trail the list until that task runs.
                group.postRemoveSize(element);
            }
        }
        // Ends the busy state set by startBusy; if startBusy was not called first, running is
        // false and this changes nothing.
        group.stopBusy();
    }
    

    /**
     * This method collects the files of a folder into an elements list.
     * @param context A context.
     * @param folder Where to scan.
     * @param recursive Scan subfolders or not.
     * @return Elements that could be deleted.
     */
    private static List<OptimizableElement>collectElements(Context context,File folder,boolean recursive){
        List<OptimizableElement> elements=new ArrayList<>();
        // A missing path or a plain file gives an empty list, and listFiles can still return null
        // on an I/O error, so each of these cases ends in no elements rather than an exception.
        if(folder.exists() && folder.isDirectory()){
            File[]files=folder.listFiles();
            if(files!=null){
                for(File file:files){
                    if(!file.isDirectory()){
                        // The .nomedia marker is matched in any letter case and is never offered
                        // for deletion, so it stays in the folder.
                        if(!file.getName().equalsIgnoreCase(".nomedia")){
                            elements.add(new OptimizableElement(AppHelper.getFileIcon(context,file),
                                    file.getName(),"",file.getAbsolutePath(),file.length(),true,null));
                        }
                    }else if(recursive){
                        // Subfolder contents are flattened into one list: with recursive false a
                        // folder holding a.jpg, .nomedia and sub/b.jpg yields only a.jpg, and with
                        // true it yields a.jpg and b.jpg.
                        elements.addAll(collectElements(context,file,recursive));
                    }
                }
            }
        }
        return elements;
    }
    /**
     * Images from Telegram.
     */
    public static class ImagesGroup extends ElementGroup {

        ImagesGroup(CleaningFragment fragment,int iconRes,String title,GroupStateListener listener){
            super(fragment,iconRes,title,listener);
        }

        @Override
        public void clean(){
            // Logs a Clean_Group event whose payload nests a one-entry map naming this group under
            // a shared outer key; the four groups differ only in that inner key.
            Map eventMap =new HashMap<>();
            Map<String,String>groupClickMap=new HashMap<>();
            groupClickMap.put("Telegram_Image_Clean","Clicked");
            eventMap.put("Telegram_Clean_Group",groupClickMap);
            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(),"Clean_Group",eventMap,false);
            deleteElements(this,getElements());
        }

        @Override
        public void openDetails(){
            Bundle args=new Bundle();
            // Passes the group's current elements under elementsKey; the images group opens a
            // different details screen than the other three.
            args.putParcelableArrayList(elementsKey,getElements());
            CleaningFragment.replaceFragmentWithArgs(getFragment().getFragmentManager(),new WhatsAppImagesFragment(),args);
        }

        @Override
        public void scan(){
            // Only files directly in this folder are listed; files in its subfolders are left out.
            File folder=new File(Environment.getExternalStorageDirectory()+"/Telegram/Telegram Images");
            clearElements();
            addElements(collectElements(getFragment().getContext(),folder,false));
        }
    }

    /**
     * Documents from Telegram.
     */
    public static class DocumentsGroup extends ElementGroup{

        DocumentsGroup(CleaningFragment fragment,int iconRes,String title,GroupStateListener listener){
            super(fragment,iconRes,title,listener);
        }

        @Override
        public void clean(){
            Map eventMap =new HashMap<>();
            Map<String,String>groupClickMap=new HashMap<>();
            groupClickMap.put("Telegram_Documents_CLean","Clicked");
            eventMap.put("Telegram_Clean_Group",groupClickMap);
            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(),"Clean_Group",eventMap,false);
            deleteElements(this,getElements());
        }

        @Override
        public void openDetails(){
            Bundle args=new Bundle();
            args.putParcelableArrayList(elementsKey,getElements());
            CleaningFragment.replaceFragmentWithArgs(getFragment().getFragmentManager(),new WhatsAppCleanerFragment(),args);
        }

        @Override
        public void scan(){
            // Clearing first makes each rescan replace the list rather than append to it.
            clearElements();
            File folder=new File(Environment.getExternalStorageDirectory()+"/Telegram/Telegram Documents");
            // Documents is the one group scanned recursively, so files in nested folders are
            // collected too.
            addElements(collectElements(getFragment().getContext(),folder,true));
        }
    }

    /**
     * Audio files from Telegram.
     */
    public static class AudioGroup extends ElementGroup{
        AudioGroup(CleaningFragment fragment,int iconRes,String title,GroupStateListener listener){
            super(fragment,iconRes,title,listener);
        }

        @Override
        public void clean(){
            Map eventMap =new HashMap<>();
            Map<String,String>groupClickMap=new HashMap<>();
            groupClickMap.put("Telegram_Audio_Clean","Clicked");
            eventMap.put("Telegram_Clean_Group",groupClickMap);
            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(),"Clean_Group",eventMap,false);
            deleteElements(this,getElements());
        }

        @Override
        public void openDetails(){
            Bundle args=new Bundle();
            args.putParcelableArrayList(elementsKey,getElements());
            CleaningFragment.replaceFragmentWithArgs(getFragment().getFragmentManager(),new WhatsAppCleanerFragment(),args);
        }

        @Override
        public void scan(){
            clearElements();
            File folder=new File(Environment.getExternalStorageDirectory()+"/Telegram/Telegram Audio");
            addElements(collectElements(getFragment().getContext(),folder,false));
        }

    }

    /**
     * Video files from Telegram.
     */
    public static class VideoGroup extends ElementGroup{

        VideoGroup(CleaningFragment fragment,int iconRes,String title,GroupStateListener listener){
            super(fragment,iconRes,title,listener);
        }

        @Override
        public void clean(){
            Map eventMap =new HashMap<>();
            Map<String,String>groupClickMap=new HashMap<>();
            groupClickMap.put("Telegram_Video_Clean","Clicked");
            eventMap.put("Telegram_Clean_Group",groupClickMap);
            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(),"Clean_Group",eventMap,false);
            deleteElements(this,getElements());
        }

        @Override
        public void openDetails(){
            Bundle args=new Bundle();
            args.putParcelableArrayList(elementsKey,getElements());
            CleaningFragment.replaceFragmentWithArgs(getFragment().getFragmentManager(),new WhatsAppCleanerFragment(),args);
        }

        @Override
        public void scan(){
            clearElements();
            File folder=new File(Environment.getExternalStorageDirectory()+"/Telegram/Telegram Video");
            addElements(collectElements(getFragment().getContext(),folder,false));
        }
    }
}
