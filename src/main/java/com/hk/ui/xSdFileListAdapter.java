/*
 * Binds a list of FileInfo records to rows showing a thumbnail, time, size and a download control,
 * and starts or stops each file's download through the OnlineService. Each row's download state is
 * read from SharedPreferencesMaganger by file name on every bind (1 downloaded, 2 downloading,
 * anything else not downloaded), and btClick moves that state between 0 and 2 around its
 * startDownload or stopDownload call before asking the list to redraw. Progress is drawn only for
 * the one file handed in through setDownloadFile. Checkbox selection lives in the static
 * isSelected and isBtnChecked maps keyed by row position. The view helper methods all act on the
 * shared holder field that getView sets for the row being bound.
 */
package com.hk.ui;

import ac10.Studio.Core.OnlineService;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.hk.landerix.FileInfo;
import com.hk.calnovan.FileUtil;
import com.hk.calnovan.SharedPreferencesMaganger;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.boyue.cam.R;

public class
        xSdFileListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Row positions index both this list and the selection maps; the maps hold only the positions
     * present when initDate, selectAll or noSelectAll last ran.
     */
    public List<FileInfo> list;//数据列表
    /**
     * Static, so every adapter instance shares and replaces it; it is set in step with isSelected
     * and is only read here for logging in btClick.
     */
    public static Map<Integer, Boolean> isBtnChecked;
    private Context context;//上下文
    private Activity activity;
    private boolean isChecked = false;
    private View.OnClickListener CheckBoxOnClickListener;
    private View.OnClickListener IconOnClickListener;
    /**
     * Points at the row currently being bound; defaultView, downloadingView and downloadFinishView
     * change whatever row this holds, so they only make sense during getView.
     */
    public ItemHolder holder = null;//文件信息单元

    private int downloadIndex = 0;
    /**
     * The one file whose progress is shown; set by setDownloadFile and cleared in getView once it
     * reports state 1.
     */
    private FileInfo downloadFile;
    public ImageLoader imageLoader;
    private boolean isInit = false;
    private SimpleDateFormat df;
    private SimpleDateFormat formatter;
    private boolean isLockFile;
    private OnlineService ons;

    public xSdFileListAdapter(Activity activity, Context context,
                              List<FileInfo> mdata,
                              View.OnClickListener itemListener,
                              OnlineService ons) {
        // This replaces the static map shared by all instances, and it must exist before initDate
        // runs, because initDate fills it through getIsSelected.
        isSelected = new HashMap<Integer, Boolean>();
        list = mdata;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.ons = ons;
        this.activity = activity;
        this.CheckBoxOnClickListener = itemListener;
        initDate();//初始化 设置所有列表项效果没有选中
        imageLoader = new ImageLoader(activity
                .getApplicationContext());
        df = new SimpleDateFormat("yyyyMMddHHmmss");

        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 标识当前页面是否是 列表编辑模式
     *
     * @return
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * getView is where the checkbox and download icon follow this flag, so rows already on screen
     * change only when they are bound again.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setisLockFile(boolean isLock) {
        isLockFile = isLock;
    }

    /**
     * Marks each current position as unselected in both maps; isBtnChecked gets a new map while
     * the isSelected map from the constructor is reused. With an empty list both maps stay empty.
     */
    private void initDate() {
        isBtnChecked = new HashMap<Integer, Boolean>();
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, false);
            isBtnChecked.put(i, false);
        }
    }

    /**
     * Static selection map keyed by row position; getView reads each checkbox state from it, and
     * it can be swapped out through isSelected(HashMap).
     */
    public static HashMap<Integer, Boolean> isSelected;

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void isSelected(HashMap<Integer, Boolean> isSelected) {
        xSdFileListAdapter.isSelected = isSelected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the FileInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for a new row; a recycled row carries its
        // ItemHolder in its tag. Either way the result lands in the shared holder field used by
        // the view helpers.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = mInflater.inflate(R.layout.item_devfile_list, null);
            holder.SI = (ImageView) convertView
                    .findViewById(R.id.file_thumbnails_iv);
            holder.CB = (CheckBox) convertView.findViewById(R.id.file_check_cb);
            holder.N = (TextView) convertView.findViewById(R.id.file_name_tv);
            holder.S = (TextView) convertView.findViewById(R.id.file_size_tv);
            holder.O = (TextView) convertView.findViewById(R.id.file_time_tv);
            holder.T = (TextView) convertView
                    .findViewById(R.id.file_download_tv);
            holder.LI = (LinearLayout) convertView
                    .findViewById(R.id.download_layout);
            holder.TI = (ImageView) convertView
                    .findViewById(R.id.file_download_iv);
            holder.VI = (ImageView) convertView
                    .findViewById(R.id.video_flag_icon);
            holder.E = (TextView) convertView
                    .findViewById(R.id.file_downloadsize_tv);
            holder.P = (ProgressBar) convertView.findViewById(R.id.down_pb);
            // The listener is attached once per inflated row; the row it acts on comes from the
            // checkbox tag, which is refreshed at the end of every bind.
            holder.CB.setOnClickListener(CheckBoxOnClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        FileInfo fileState = list.get(position);
        if (fileState != null) {
            String name = fileState.getfileName();
            // The size string is parsed as a long byte count, e.g. "1048576" reaches
            // convertFileSize as 1048576; a non-numeric string throws NumberFormatException out of
            // getView.
            String size = FileUtil.convertFileSize(Long.parseLong(fileState
                    .getSize()));
            // Keeps the text between the first and second space, e.g. "x 12:30:45" gives
            // "12:30:45"; a value with no space throws ArrayIndexOutOfBoundsException out of
            // getView.
            String time = fileState.getFileTime().split(" ")[1];
            int state = SharedPreferencesMaganger.getDownloadState(context,
                    name);

            // The check is on the lower-cased name and matches "mov" anywhere in it, so "CLIP.MOV"
            // shows the video badge.
            if (name.toLowerCase().contains("mov")) {
                holder.VI.setVisibility(View.VISIBLE);
            } else {
                holder.VI.setVisibility(View.GONE);
            }
            if (!name.contains("mov")) {
                imageLoader.DisplayImage(fileState.getfileName(),
                        fileState.getThumbnailUrl(), holder.SI);
            } else {
                imageLoader.DisplayImage(fileState.getfileName(),
                        fileState.getThumbnailUrl(), holder.SI);
            }
            if (name != null) {
                try {
                    // The name field shows the full file time, the size field the formatted size,
                    // and the time field only the part cut out above.
                    holder.N.setText(fileState.getFileTime());
                    holder.S.setText(size);
                    holder.O.setText(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A new listener on each bind ties the download icon to this row's current position,
            // so a recycled row does not act on the position it had before.
            holder.TI.setOnClickListener(new btClick(position));
            try {
                // get returns null for a position that was never put in the map, and unboxing it
                // throws; the catch records that position as unselected so the next bind finds
                // false.
                holder.CB.setChecked(getIsSelected().get(position));
            } catch (Exception e) {

                e.printStackTrace();
                getIsSelected().put(position, false);
            }
            // 1 = downloaded, 2 = downloading, otherwise not downloaded
            if (state == 1) {
                downloadFinishView();
            } else if (state == 2) {
                downloadingView();
            } else {
                defaultView();
            }

            /**
             * 设置下载包的View
             */
            if (downloadFile != null
                    && state == 2) {

                // Progress is drawn only on the row whose name matches downloadFile; other rows in
                // state 2 keep whatever the bar already shows.
                if (downloadFile.getfileName().equals(fileState.getfileName())) {

                    int completeSize = downloadFile.getCompleteSize();
                    int fileSize = fileState.getFileSize();
                    // Example: 512 of 2048 gives 0.25, cast to 25 for the bar and shown as "25%".
                    float num = (float) completeSize / (float) fileSize;
                    int result = (int) (num * 100);
                    holder.P.setProgress(result);
                    holder.E.setText(result + "%");
                    // Once the file reports state 1, the row switches to finished and the field is
                    // cleared, so later binds no longer draw progress for it.
                    if (downloadFile.getState() == 1) {
                        downloadFinishView();
                        downloadFile = null;
                    }

                }
            } else {
                // Rows outside state 2 get their bar and percent reset, because a recycled row can
                // still show another file's progress.
                if (state != 2) {
                    holder.P.setProgress(0);
                    holder.E.setText("0%");
                }
            }

            // In edit mode the checkbox replaces the download icon, so downloads cannot be toggled
            // while selecting.
            if (isChecked) {
                holder.TI.setVisibility(View.GONE);
                holder.CB.setVisibility(View.VISIBLE);
            } else {
                holder.TI.setVisibility(View.VISIBLE);
                holder.CB.setVisibility(View.GONE);
            }

            // The checkbox tag carries the position for the listener set when the row was
            // inflated.
            holder.CB.setTag(position);
        }
        return convertView;
    }

    /**
     * Sends the service a new FileInfo built from just the name, URL and path. Any exception is
     * printed and dropped, and the state 2 that btClick already stored is left as it is.
     */
    private void startDownload(FileInfo fileInfo) {
        try {
            Log.e("startDownload",
                    fileInfo.getUrl() + "..." + fileInfo.getfileName() + "..."
                            + fileInfo.getFilePath());

            ons.download(new FileInfo(fileInfo.getfileName(),
                    fileInfo.getUrl(), fileInfo.getFilePath()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exceptions go back to btClick, whose catch then skips resetting the stored state to 0.
     */
    private void stopDownload(FileInfo fileInfo) throws Exception {
        ons.stopDownload(fileInfo);

    }

    /**
     * Hides the progress area, shows the not-downloaded text and icon, and zeroes the bar and
     * percent.
     */
    private void defaultView() {
        if (holder.LI.getVisibility() == View.VISIBLE) {
            holder.LI.setVisibility(View.GONE);
        }

        if (holder.T.getVisibility() == View.GONE) {
            holder.T.setVisibility(View.VISIBLE);
        }
        holder.T.setText(R.string.file_nodownload);
        holder.TI.setImageResource(R.drawable.download_icon);
        holder.E.setText("0%");
        holder.P.setProgress(0);
    }

    private void initDownloadingView() {
        if (holder.LI.getVisibility() == View.GONE) {
            holder.LI.setVisibility(View.VISIBLE);
        }

        if (holder.T.getVisibility() == View.VISIBLE) {
            holder.T.setVisibility(View.GONE);
        }
        holder.TI.setImageResource(R.drawable.download_pause_icon);

    }

    /**
     * Shows the progress area with the pause icon; the bar and percent values are set later in
     * getView.
     */
    private void downloadingView() {
        if (holder.T.getVisibility() == View.VISIBLE) {
            holder.T.setVisibility(View.GONE);
        }
        if (holder.LI.getVisibility() == View.GONE) {
            holder.LI.setVisibility(View.VISIBLE);
        }

        holder.TI.setImageResource(R.drawable.download_pause_icon);

    }

    /**
     * Shows the downloaded text and icon and hides the progress area, leaving the bar values as
     * they were.
     */
    private void downloadFinishView() {
        if (holder.LI.getVisibility() == View.VISIBLE) {
            holder.LI.setVisibility(View.GONE);
        }
        if (holder.T.getVisibility() == View.GONE) {
            holder.T.setVisibility(View.VISIBLE);
        }
        holder.T.setText(R.string.file_download);
        holder.TI.setImageResource(R.drawable.download_selecte_icon);

    }

    /**
     * Only records the file; nothing is redrawn here, and the row picks it up on its next getView.
     */
    public void setDownloadFile(FileInfo fileInfo) {
        isDownload = true;
        downloadFile = fileInfo;

    }

    private boolean isDownload;

    // 按钮点击
    class btClick implements View.OnClickListener {
        private int position;

        public btClick(int pos) {
            position = pos;

        }

        /**
         * State 0 is stored as 2 and the download started; state 2 has the download stopped and is
         * then stored as 0; state 1 or any other value changes nothing. The list is redrawn unless
         * something throws first.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Log.e("go", "isBtnChecked.get(position)======" + position + "==="
                    + isBtnChecked.get(position));
            try {
                int state = SharedPreferencesMaganger.getDownloadState(context,
                        list.get(position).getfileName());
                // The state is written before startDownload, and startDownload swallows its own
                // errors, so the row shows downloading even if starting fails.
                if (state == 0) {
                    // 下载文件
                    SharedPreferencesMaganger.setDownloadState(context, list
                                    .get(position).getfileName(),
                            2);

                    startDownload(list.get(position));
                } else if (state == 2) {
                    stopDownload(list.get(position));
                    SharedPreferencesMaganger
                            .setDownloadState(
                                    context,
                                    list.get(position).getfileName(),
                                    0);

                }
                xSdFileListAdapter.this.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 全选
    public void selectAll() {
        // Marks every current position selected in both maps without redrawing; checkboxes follow
        // on the next bind, as they do for noSelectAll.
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, true);
            isBtnChecked.put(i, true);
        }
    }

    // 取消全选
    public void noSelectAll() {
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, false);
            isBtnChecked.put(i, false);
        }
    }

}
