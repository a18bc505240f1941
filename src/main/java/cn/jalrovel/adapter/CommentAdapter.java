/*
 * Binds film comments to rows showing the reviewer, how long ago the comment was made and its
 * text. The age is worked out in getView from the review time string and the current clock.
 */
package cn.jalrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.bean.Comment;

import com.ab.image.AbImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter{

	private Context context;
	private List<Comment> commentList;
	private AbImageLoader mAbImageLoader = null;
	
	public CommentAdapter(Context context,List<Comment> commentList){
		this.context = context;
		this.commentList = commentList;
	}
	public int getCount() {
		return commentList!=null?commentList.size():0; 
	}

	public Object getItem(int position) {
		return commentList!=null?commentList.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		CommentHolder commentHolder = null;
		if (convertView == null) {
			commentHolder = new CommentHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.film_comment_list, null);
			commentHolder.comment_item_username = (TextView)convertView.findViewById(R.id.comment_item_username);
			commentHolder.comment_item_time = (TextView)convertView.findViewById(R.id.comment_item_time);
			commentHolder.comment_item_content = (TextView) convertView
					.findViewById(R.id.comment_item_content);
			convertView.setTag(commentHolder);
		} else {
			commentHolder = (CommentHolder) convertView.getTag();
		}
		
		Comment comment = commentList.get(position);
		if (comment != null) {
			commentHolder.comment_item_username.setText(comment.getReviewUser());
			
			// The review time must match this pattern and is read in the device's default time
			// zone; on a parse failure the time view is left untouched and the content is still
			// set.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date getTime;
			try {
				getTime = df.parse(comment.getReviewTime());
				Date time = new Date(System.currentTimeMillis());
				
				long diff = time.getTime() - getTime.getTime();
				// The gap in milliseconds is split into whole days, then the leftover whole hours
				// and minutes, so 26 h 30 min gives days 1, hours 2, minutes 30.
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60))
						/ (1000 * 60);

				String chaString = "";
				// One day shows "昨天" and more days show the day count. Otherwise any whole hours
				// show the hour count, and minutes show only when the gap is under an hour: 3 h 5
				// min gives "3小时前", 45 min gives "45分前".
				if (days != 0 && days == 1) {
					chaString = "昨天";
				} else if (days != 0 && days > 1) {
					chaString = days + "天前";
				} else if (hours != 0) {
					chaString = hours + "小时前";
				} else
					chaString = minutes + "分前";
				
				commentHolder.comment_item_time.setText(chaString);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			commentHolder.comment_item_content.setText(comment.getContent());
		}
		return convertView;
	}
	

	private class CommentHolder {
		TextView comment_item_username;
		TextView comment_item_time;
		TextView comment_item_content;
	}

}
