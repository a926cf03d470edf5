/*
 * Lets the user browse device storage and pick video files, then returns their absolute paths.
 * refreshFileList lists the current directory into two sorted pairs of parallel lists, readable
 * subfolders and files ending in .mp4, .3gp, .mpg or .flv, and refreshAdapter shows folders then
 * files in one ListView. Because of that order, a row below directoryFiles.size() is a folder and
 * any later row r is mediaFiles entry r minus the folder count. Tapping a folder goes down, back
 * and the parent button go up, and the storage button switches between the primary and a detected
 * secondary path. OK puts the checked files into the "upload" extra and finishes.
 */
package es.com.brarivex.videoamp3.fileselector;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import es.com.brarivex.videoamp3.R;

import ui.list.adapter.combined.CombinedListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FileSelectionActivity extends AppCompatActivity {
    /**
     * Splits the external storage path into folder names so a trailing numeric user id can be
     * read.
     */
    private static final Pattern PATH_SEPARATOR_PATTERN = Pattern.compile("/");
    /**
     * Directory being shown; each navigation step reassigns it and then calls refreshFileList.
     */
    File currentDirectory = new File("" + Environment.getExternalStorageDirectory());
    /**
     * Parallel with directoryNames: index k in both lists is the same folder, and k is also its
     * row in the list view.
     */
    private ArrayList<File> directoryFiles = new ArrayList<>();
    private ArrayList<String> directoryNames = new ArrayList<>();

    /**
     * Parallel with mediaNames; mediaFiles entry k is shown at list row directoryFiles.size() + k.
     */
    private ArrayList<File> mediaFiles = new ArrayList<>();
    private ArrayList<String> mediaNames = new ArrayList<>();

    private ListView fileListView;
    Button okButton,selectAllButton,cancelButton,storageButton,parentButton;
    TextView folderPathView;
    String externalStoragePath,secondaryStoragePath;
    /**
     * allSelected follows the select-all button's state; usingSecondaryStorage decides where the
     * storage button goes next.
     */
    Boolean allSelected=false,usingSecondaryStorage=false;
    private ArrayList<File> selectedFiles;
    /**
     * First visible row and its pixel offset, saved on the last folder tap and restored after
     * going back.
     */
    int savedScrollPosition =0,savedScrollOffset=0;
    /**
     * Fixed candidate mount points, offered by getStoragePaths when the system gives no usable
     * external path.
     */
    private static String[] knownSdCardPaths()
    {
        String paths[]=new String[]{"/storage/sdcard0","/storage/sdcard1","/storage/extsdcard","/storage/sdcard0/external_sdcard","/mnt/extsdcard","/mnt/ext_card",
                "/mnt/sdcard/external_sd","/mnt/external_sd","/mnt/media_rw/sdcard1","/removable/microsd","/mnt/emmc","/storage/external_SD","/storage/ext_sd",
                "/storage/removable/sdcard1","/data/sdext","/data/sdext2","/data/sdext3","/data/sdext4","/sdcard1","/sdcard2","/storage/microsd"};

        return paths;
    }
    /**
     * Rebuilds both parallel list pairs from currentDirectory, then updates the path label and the
     * adapter. Only directories that can be read appear as folders.
     */
    private void refreshFileList()
    {

        FileFilter fileFilter = new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return file.isFile();
            }
        };

        
        FileFilter directoryFilter = new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return file.isDirectory()&&file.canRead();
            }
        };
        
        File[] directories = currentDirectory.listFiles(directoryFilter);
        // A directory that can't be listed shows as empty.
        if (directories == null) directories = new File[0];
        
        // Sorting uses lower-cased names, so "b" and "B" sort next to each other; zero or one
        // entry needs no sort.
        if (((directories != null)) && (directories.length > 1))
        {
            Arrays.sort(directories, new Comparator<File>()
            {
                @Override
                public int compare(File f1, File f2)
                {
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }
            });
        }
        // New lists replace the old pair together, so names always stay aligned with their files.
        directoryFiles = new ArrayList<>();
        directoryNames = new ArrayList<>();
        
        for (File file : directories)
        {
            directoryFiles.add(file);
            directoryNames.add(file.getName()); 
            }
        ArrayAdapter<String> directoryDataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, directoryNames);

        File[] files = currentDirectory.listFiles(fileFilter);
        if (files == null) files = new File[0];

        if (((files != null)) && (files.length > 1))
        {
            Arrays.sort(files, new Comparator<File>()
            {
                @Override
                public int compare(File f1, File f2)
                {
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }
            });
        }
        mediaFiles = new ArrayList<>();
        mediaNames = new ArrayList<>();
        // endsWith is case-sensitive, so "clip.MP4" is not listed; files with any other ending are
        // also left out.
        for (File file : files)
        {
            if((file.getName().endsWith(".mp4")) ||
               (file.getName().endsWith(".3gp")) ||
               (file.getName().endsWith(".mpg")) ||
               (file.getName().endsWith(".flv"))  )
            {
                mediaFiles.add(file);
                mediaNames.add(file.getName());
            }
        }


        // The label and the adapter change together, so the header always names the listed
        // directory.
        folderPathView.setText(currentDirectory.toString());
        refreshAdapter();
    }
    /**
     * Sets externalStoragePath, falling back to the primary external directory, then finds
     * secondaryStoragePath. SECONDARY_STORAGE is used as it is when set. Otherwise the first
     * candidate from getStoragePaths that exists, is a directory, differs from the primary path
     * and lists at least one entry is taken. If that search throws, the same test runs over a
     * fixed list. secondaryStoragePath stays null when nothing qualifies.
     */
    public void detectSecondaryStorage(){
        int i;
        externalStoragePath =System.getenv("EXTERNAL_STORAGE");
        secondaryStoragePath=System.getenv("SECONDARY_STORAGE");
        if (externalStoragePath ==null)
        {
            externalStoragePath =""+ Environment.getExternalStorageDirectory();
        }
        try
        {
            if(secondaryStoragePath==null)
            {
                String[] paths=getStoragePaths(this);
                for(i=0;i<paths.length;i++)
                {
                    // An existing directory that lists as null or empty is rejected, so an empty
                    // mount point is not chosen.
                    if((new File(paths[i]).exists())
                            &&(new File(paths[i]).isDirectory())
                            &&(!paths[i].equals(externalStoragePath))
                            &&(new File(paths[i]).listFiles()!=null)
                            &&(new File(paths[i]).listFiles().length>0))
                    {
                        secondaryStoragePath=paths[i];
                        break;
                    }

                }
            }
        }
        catch (Exception e)
        {
                String[] paths =new String[]{"/storage/sdcard0","/storage/sdcard1","/storage/extsdcard","/storage/sdcard0/external_sdcard","/mnt/extsdcard",
                        "/mnt/sdcard/external_sd","/mnt/external_sd","/mnt/media_rw/sdcard1","/mnt/ext_card","/removable/microsd","/mnt/emmc",
                        "/storage/external_SD","/storage/ext_sd","/storage/removable/sdcard1","/data/sdext","/data/sdext2","/data/sdext3","/data/sdext4",
                        "/sdcard1","/sdcard2","/storage/microsd"};
                if(secondaryStoragePath==null)
                {
                    // 21 is the length of the paths array above.
                    for(i=0;i<21;i++)
                    {
                        if((new File(paths[i]).exists())&&(new File(paths[i]).isDirectory())&&(!paths[i].equals(externalStoragePath))&&(new File(paths[i]).listFiles()!=null)&&(new File(paths[i]).listFiles().length>0))
                        {
                            secondaryStoragePath=paths[i];
                            break;
                        }

                    }
                }
            }
        }

    /**
     * Collects candidate storage roots in a HashSet, so duplicates collapse and the returned order
     * is unspecified. It reads externalStoragePath, which detectSecondaryStorage sets before
     * calling here.
     */
    public String[] getStoragePaths(Context context)
    {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Set<String> set = new HashSet<String>();

        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");

        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

        // Primary emulated SD-CARD
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");



        if (TextUtils.isEmpty(rawEmulatedStorageTarget))
        {
            // Device has physical external storage; use plain paths.
            if (currentapiVersion >= Build.VERSION_CODES.M)
            {
                File[] files = context.getExternalFilesDirs(null);

                for (File file : files)
                {
                    String applicationSpecificAbsolutePath = file.getAbsolutePath();
                    // For example, "/storage/emulated/0/Android/data/<pkg>/files" gives
                    // "/storage/emulated/0", without the trailing slash.
                    String rootPath = applicationSpecificAbsolutePath.substring(0, applicationSpecificAbsolutePath.indexOf("Android/data") - 1);
                    set.add(rootPath);
                }
            }
            else
            {
                // When EXTERNAL_STORAGE is missing or repeats the primary path already known, the
                // fixed candidate list is offered instead.
                if (TextUtils.isEmpty(rawExternalStorage)||rawExternalStorage.equals(externalStoragePath))
                {
                    set.addAll(Arrays.asList(knownSdCardPaths()));
                }
                else
                {
                    set.add(rawExternalStorage);
                }
            }
        }
        else
        {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            final String rawUserId;
            // Below API 17 no user id is added to the emulated path.
            if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                rawUserId = "";
            }
            else
            {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // For example, "/storage/emulated/0" splits into "", "storage", "emulated" and
                // "0"; "0" parses as an integer, so the path added is EMULATED_STORAGE_TARGET +
                // "/0". A non-numeric last folder gives an empty id, and the target is added
                // alone.
                String[] folders = PATH_SEPARATOR_PATTERN.split(path);
                String lastFolder = folders[folders.length-1];
                boolean isDigit = false;

                try
                {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                }
                catch (NumberFormatException ignored)
                {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId))
            {
                set.add(rawEmulatedStorageTarget);
            }
            else
            {
                set.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }

        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr))
        {
            // All Secondary SD-CARDs split into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(set, rawSecondaryStorages);
        }
        return set.toArray(new String[set.size()]);
    }
    /**
     * Builds a fresh combined adapter from the current name arrays. The folder adapter is added
     * first, which gives the row mapping that finishWithSelection and the select-all button depend
     * on.
     */
    public void refreshAdapter()
    {
        final DirectoryListAdapter directoryListAdapter = new DirectoryListAdapter(this, directoryNames.toArray(new String[directoryNames.size()]),currentDirectory.getPath());
        final FileListAdapter fileListAdapter = new FileListAdapter(this, mediaNames.toArray(new String[mediaNames.size()]),currentDirectory.getPath());
        final CombinedListAdapter mainListAdapter=new CombinedListAdapter();
        mainListAdapter.addAdapter(directoryListAdapter);
        mainListAdapter.addAdapter(fileListAdapter);

        fileListView.setAdapter(mainListAdapter);
        // The new adapter starts with nothing checked.
        allSelected=false;
        selectAllButton.setText(getString(R.string.all));
    }
    /**
     * Maps each checked row back to mediaFiles by subtracting the folder count. A checked folder
     * row gives a negative index and is skipped. For example, with 3 folders and 2 files, rows 3
     * and 4 become mediaFiles 0 and 1. With nothing chosen, the activity finishes without setting
     * a result. Otherwise the paths go into the "upload" extra of the starting intent, returned
     * with RESULT_OK.
     */
    public void finishWithSelection()
    {
        selectedFiles=new ArrayList<>();

        if (mediaFiles.size() > 0)
        {
            for (int i = 0; i < fileListView.getCount(); i++)
            {
                if (fileListView.isItemChecked(i))
                {
                    if (mediaFiles.size() >= (i-directoryFiles.size()))
                    {
                        if(((i-directoryFiles.size()>=0))&&mediaFiles.get(i-directoryFiles.size()).isFile())
                        {
                            selectedFiles.add(mediaFiles.get(i - directoryFiles.size()));

                        }
                    }
                }
            }
        }

        if (selectedFiles.isEmpty())
        {
            finish();

        }
        else
            {
                String selectedMediaString[] = new String[selectedFiles.size()];
                int i = 0;
                for (File f : selectedFiles)
                {
                    selectedMediaString[i] = f.getAbsolutePath();
                    i++;
                }
                // The intent that started the activity is reused as the result, so its existing
                // extras go back with it.
                Intent result = getIntent();
                result.putExtra("upload", selectedMediaString);

                if (selectedFiles.size() > 0)
                {
                    setResult(RESULT_OK, result);
                }
                else
                {
                    setResult(RESULT_CANCELED, result);
                }
            }
            finish();
    }
    @Override
    public void onBackPressed()
    {
            try
            {

                // The directory two levels above external storage is the top. For example,
                // "/storage" is the top for "/storage/emulated/0". Going back from there, or from
                // the file-system root, closes the activity.
                if(currentDirectory.getParentFile()==null||currentDirectory.equals(Environment.getExternalStorageDirectory().getParentFile().getParentFile()))
                {
                    finish();
                }
                else
                {
                    currentDirectory=currentDirectory.getParentFile();
                    // An unreadable parent is skipped by stepping up one more level. One with no
                    // parent of its own closes the activity.
                    if (!currentDirectory.canRead())
                    {
                        if(currentDirectory.getParentFile()==null||currentDirectory.equals(Environment.getExternalStorageDirectory().getParentFile().getParentFile()))
                        {
                            finish();
                        }
                       currentDirectory=currentDirectory.getParentFile();
                    }
                    refreshFileList();
                    // Restores the scroll saved on the most recent folder tap; only one position
                    // is kept, so it matches only the parent of the last folder entered.
                    fileListView.setSelectionFromTop(savedScrollPosition, savedScrollOffset);
                }
            }
            catch(Throwable t)
            {
                //Ignore the error
            }
        
    }


    /**
     * The views must be found before the first refreshFileList, which writes to folderPathView and
     * fileListView. Secondary storage is detected afterwards, and a null result disables and hides
     * the storage button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_selection);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.app_name));
        fileListView = findViewById(R.id.directorySelectionList);
        okButton=findViewById(R.id.ok);
        selectAllButton=findViewById(R.id.all);
        cancelButton=findViewById(R.id.cancel);
        storageButton=findViewById(R.id.storage);
        parentButton=findViewById(R.id.New);
        folderPathView=findViewById(R.id.folderpath);
        refreshFileList();
        parentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The parent button runs the same upward step as the back key, including closing
                // at the top.
                onBackPressed();
            }
        });

        detectSecondaryStorage();
        if(secondaryStoragePath==null)
        {
            storageButton.setEnabled(false);
            storageButton.setVisibility(View.INVISIBLE);
        }

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The scroll is saved before the list is replaced, so going back can restore it.
                savedScrollPosition=fileListView.getFirstVisiblePosition();
                View v = fileListView.getChildAt(0);
                savedScrollOffset=(v == null) ? 0 : v.getTop();
                final File lastDirectory=currentDirectory;
        
                try
                {
                    // Only folder rows navigate; this listener ignores taps on file rows.
                    if(position<directoryFiles.size())
                    {
                        currentDirectory = directoryFiles.get(position);
                        refreshFileList();
                    }
                }
                catch (Throwable t)
                {
                    // If the tapped folder can't be listed, the directory shown before is listed
                    // again.
                    currentDirectory=lastDirectory;
                    refreshFileList();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finishWithSelection();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        storageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The first press opens the secondary path and the next returns to
                    // externalStoragePath. The flag changes only after refreshFileList returns, so
                    // a switch that throws leaves the flag as it was.
                    if(!usingSecondaryStorage)
                    {
                        currentDirectory=new File(secondaryStoragePath);
                        refreshFileList();
                        usingSecondaryStorage=true;
                        storageButton.setText(getString(R.string.Int));
                    }
                    else
                    {
                        currentDirectory=new File(externalStoragePath);
                        refreshFileList();
                        usingSecondaryStorage=false;
                        storageButton.setText(getString(R.string.ext));
                    }

                }
                catch(Throwable t)
                {
                    //Ignore Error
                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!allSelected)
                {
                    // Starting at directoryFiles.size() reaches only file rows; folder rows keep
                    // their state.
                    for (int i = directoryFiles.size(); i < fileListView.getCount(); i++)
                    {
                        fileListView.setItemChecked(i, true);
                    }
                    selectAllButton.setText(getString(R.string.none));
                    allSelected = true;
                }
                else if(allSelected)
                {
                    for (int i = directoryFiles.size(); i < fileListView.getCount(); i++)
                    {
                        fileListView.setItemChecked(i, false);
                    }
                    selectAllButton.setText(getString(R.string.all));
                    allSelected = false;
                }
            }
        });

    }

}
