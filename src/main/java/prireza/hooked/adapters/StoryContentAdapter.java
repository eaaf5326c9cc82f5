/*
 * Shows one story chapter as a chat-style RecyclerView list. getItemViewType sorts each
 * ChatMessage by which of its fields are set, onCreateViewHolder inflates the matching row, and
 * each inner holder's bind fills it from the message and the character styles. The holders share
 * the adapter's fields: isTyping blocks checkLoadMore while an animation runs, and taps on most
 * rows go through checkLoadMore to the PanelListener. messages is expected to end with a null
 * bottom spacer, which addMessage inserts above and addEndMessage removes.
 */
package prireza.hooked.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import listeners.PanelListener;

import models.PagedChapters.StoryItem;
import models.ChatMessage;
import models.BubbleStyle;

import utils.ViewUtils;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.models.Episodes;
import prireza.hooked.widgets.ProportionalImageView;

public class StoryContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Compared case-insensitively with STYLE_BACKGROUND_LIGHT by several holder constructors, so
	 * it must be non-null before any row is created. A holder keeps the color chosen then, even if
	 * this field changes later.
	 */
	public String backgroundStyle;
	/**
	 * Searched by styleId for each message's speaker name, name color and bubble color; when
	 * personId matches no entry, the row's views are left as they were.
	 */
	public List<BubbleStyle> characters;
	/**
	 * The adapter works on this list itself; setData stores the reference, and addMessage and
	 * addEndMessage change it in place.
	 */
	public List<ChatMessage> messages;
	public RecyclerView recyclerView;
	/**
	 * Set only by the full constructor, yet setData, addMessage and addEndMessage scroll through
	 * it.
	 */
	public RecyclerView.LayoutManager layoutManager;
	public PanelListener listener;
	public StoryItem story;
	public String currentEpisodeId;
	public StoryItem nextStory;
	/**
	 * A value greater than zero unlocks images and video; zero or less shows the image placeholder
	 * and routes media taps to onLockedContent.
	 */
	public int displayMode;
	public boolean scrollEnabled = true;
	/**
	 * Shared by all holders: a typing animation sets it and clears it when done, and checkLoadMore
	 * ignores taps while it is true.
	 */
	public boolean isTyping = false;

	public static final String TAG = "ContentAdapter";

	public static final int VIEW_TYPE_TEXT = 1;
	public static final int VIEW_TYPE_IMAGE = 2;
	public static final int VIEW_TYPE_VIDEO = 3;
	public static final int VIEW_TYPE_LEAD = 4;
	public static final int VIEW_TYPE_TYPING = 5;
	public static final int VIEW_TYPE_BOTTOM = 6;
	public static final int VIEW_TYPE_NEXT = 7;
	public static final int VIEW_TYPE_NON_CLASSIFIED=8;


	/**
	 * Leaves every field unset, including layoutManager and backgroundStyle, which the scroll
	 * methods and the holder constructors dereference.
	 */
	public StoryContentAdapter()
	{
	}

	public StoryContentAdapter(String backgroundStyle, List<BubbleStyle> characters, List<ChatMessage> messages, RecyclerView recyclerView, StoryItem story, StoryItem nextStory, String currentEpisodeId, int displayMode)
	{
		this.backgroundStyle = backgroundStyle;
		this.characters = characters;
		this.messages = messages;
		this.layoutManager = recyclerView.getLayoutManager();
		this.recyclerView = recyclerView;
		this.story = story;
		this.nextStory = nextStory;
		this.currentEpisodeId = currentEpisodeId;
		this.displayMode = displayMode;
	}
	@Override
	public int getItemCount()
	{
		return messages == null ? 0 : messages.size();
	}

	public boolean isValidPosition(int position) {
		return position >= 0 && position < getItemCount();
	}

	@Override

	public int getItemViewType(int position)
	{
		// Checks run in this order and the first match wins. For example, a message with a body
		// and personId "p1" is TEXT, while the same body with an empty personId is LEAD.
		ChatMessage chatMessage = messages.get(position);

		// A null entry stands for the bottom spacer
		if (chatMessage == null) {
			return VIEW_TYPE_BOTTOM;
		}  else if (chatMessage.body != null && !TextUtils.isEmpty(chatMessage.personId)) {
			return VIEW_TYPE_TEXT;
		} else if (chatMessage.image != null) {
			return VIEW_TYPE_IMAGE;
		} else if (chatMessage.video != null) {
			return VIEW_TYPE_VIDEO;
		} else if (chatMessage.body != null) {
			return VIEW_TYPE_LEAD;
		} else if (chatMessage.typing == 1 || chatMessage.typing == 2) {
			return VIEW_TYPE_TYPING;
		} else if (TextUtils.isEmpty(chatMessage.body) && chatMessage.personId != null && chatMessage.personId.equals("")) {

			// Reached only when body is null (a non-null body already matched TEXT or LEAD), there
			// is no image or video and typing is neither 1 nor 2. A message carrying only personId
			// "" therefore becomes the next-episode or next-story row.
			return VIEW_TYPE_NEXT;
		}
		else
		{
			// For example, personId "p1" with no body, image or video and typing 0 lands here and
			// gets an empty row.
			return VIEW_TYPE_NON_CLASSIFIED;
		}
	}



	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Dispatches on the holder's class rather than on the view type. BottomVH and
		// NonClassifiedVH need nothing for each position, since BottomVH sets its color in its
		// constructor.
		if (holder instanceof TextVH)
		{
			((TextVH) holder).bind(messages.get(position), characters);
		}
		else if (holder instanceof ImageVH)
		{
			((ImageVH) holder).bind(messages.get(position), characters);
		}
		else if (holder instanceof VideoVH)
		{
			((VideoVH) holder).bind(messages.get(position), characters);
		}
		else if (holder instanceof LeadVH)
		{
			((LeadVH) holder).bind(messages.get(position));
		}
		else if (holder instanceof TypingVH)
		{
			((TypingVH) holder).bind(messages.get(position), characters);
		}
		else if (holder instanceof NextVH)
		{
			((NextVH) holder).bindNext();
		}
		else if (holder instanceof NonClassifiedVH)
		{

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view;
		// Every value getItemViewType can return has a case here, so the trailing null is reached
		// only for other view types.
		switch(viewType)
		{
			case VIEW_TYPE_TEXT:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_text, parent, false);
				return new TextVH(view);
			case VIEW_TYPE_IMAGE:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_image, parent, false);
				return new ImageVH(view);
			case VIEW_TYPE_VIDEO:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_video, parent, false);
				return new VideoVH(view);
			case VIEW_TYPE_LEAD:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_lead, parent, false);
				return new LeadVH(view);
			case VIEW_TYPE_TYPING:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_typing, parent, false);
				return new TypingVH(view);
			case VIEW_TYPE_BOTTOM:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_bottom, parent, false);
				return new BottomVH(view);
			case VIEW_TYPE_NEXT:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_next, parent, false);
				return new NextVH(view);

			case VIEW_TYPE_NON_CLASSIFIED:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_non_classified, parent, false);
				return new NonClassifiedVH(view);


		}

		return null;
	}

	public void setScrollEnabled(boolean scrollEnabled)
	{
		this.scrollEnabled = scrollEnabled;
	}

	/**
	 * Replaces the lists and the story references, redraws every row, then scrolls to the last
	 * position so the end of the chapter is in view.
	 */
	public void setData(List<BubbleStyle> characters, List<ChatMessage> messages, StoryItem story, StoryItem nextStory, String currentEpisodeId)
	{
		this.characters = characters;
		this.messages = messages;
		this.story = story;
		this.currentEpisodeId = currentEpisodeId;
		this.nextStory = nextStory;
		notifyDataSetChanged();
		layoutManager.scrollToPosition(getItemCount() - 1);
	}

	public void setDisplayMode(int displayMode)
	{
		this.displayMode = displayMode;
		notifyDataSetChanged();
	}

	public void setListener(PanelListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Relies on the trailing null spacer. With 5 entries (spacer at 4), the message goes to index
	 * 4 and the spacer moves to 5; the count becomes 6, so the list scrolls to 5 and index 6 - 2 =
	 * 4 is reported as inserted.
	 */
	public void addMessage(ChatMessage message) {
		if(message==null)
			return;
		// Insert above the bottom spacer
		messages.add(getItemCount()-1,message);
		layoutManager.scrollToPosition(getItemCount()-1);
		notifyItemInserted(getItemCount()-2);
	}

	public void addEndMessage(ChatMessage message)
	{
		if(message==null)
			return;
		// Turned off first, so taps on any row after this can still scroll but no longer request
		// another message.
		scrollEnabled = false;
		// The spacer's index is taken before removal so the removal is reported at the right
		// position; with no null entry, remove returns false and nothing is reported.
		int spacer = messages.indexOf(null);
		if (messages.remove(null))
			notifyItemRemoved(spacer);
		messages.add(message);
		layoutManager.scrollToPosition(getItemCount() - 1);
		notifyItemInserted(getItemCount()-1);
	}

	/**
	 * Does anything only when a listener is set and no typing animation runs. If the list can
	 * still scroll, it asks the listener to scroll down; otherwise, and only while scrolling is
	 * enabled, it asks for the next message with the last index and the tapped bubble's text. That
	 * text is null for rows other than TextVH. The parameters shadow the fields of the same names,
	 * and every caller here passes those fields.
	 */
	public final void checkLoadMore(boolean scrollEnabled, boolean isTyping, String lastTextToShow)
	{
		if(listener != null && !isTyping)
		{
			if(recyclerView.canScrollVertically(getItemCount() - 1))
			{
				listener.onCanScrollDown();
			}
			else if(scrollEnabled)
			{
				listener.onShowNext(getItemCount()-1, lastTextToShow);
			}
		}
	}

	/**
	 * Shows one spoken chat bubble; for typing value 2 it first plays a dot animation in place of
	 * the text and then reveals the text.
	 */
	public class TextVH extends RecyclerView.ViewHolder implements OnClickListener
	{
		@BindView(R.id.parentLayout)
		LinearLayout parentLayout;
		@BindView(R.id.tv_name)
		TextView tv_name;
		@BindView(R.id.tv_content)
		TextView tv_content;
		@BindView(R.id.tv_typing)
		TextView tv_typing;
		@BindDrawable(R.drawable.bg_item_person)
		Drawable bg_item_person;


		/**
		 * Speaker name and body joined as "name: body", passed to onShowNext when this bubble is
		 * tapped.
		 */
		public String lastText;

		/**
		 * Animation step state, reset by bind before each new animation: dotIndex picks one of
		 * four dot strings, and tickCount counts the steps taken.
		 */
		public int dotIndex = 0;
		public int tickCount = 0;
		public Handler handler;

		public TextVH(View itemView)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);
			itemView.setOnClickListener(this);
		}

		/**
		 * Each call posts one step 300 ms later. Each step sets the dot text, advances both
		 * counters and calls this method again, so the animation is a chain of delayed posts on
		 * the main looper.
		 */
		public void animateTyping(final Context context)
		{
			// A new limit is drawn on every call, so the stopping point is decided step by step
			// rather than once per animation.
			int tickLimit = ViewUtils.randomInt(5, 8);


			// Stopping hides the dots, shows the body and clears the shared isTyping flag so taps
			// work again.
			if (tickCount > tickLimit)
			{
				isTyping = false;
				tv_typing.setVisibility(View.GONE);
				tv_content.setVisibility(View.VISIBLE);
				itemView.setClickable(true);
				return;
			}
			if (dotIndex > 3)
			{
				dotIndex = 0;
			}

			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					switch (dotIndex)
					{
						case 0:
							tv_typing.setText(context.getString(R.string.is_typing_dot_0));
							break;
						case 1:
							tv_typing.setText(context.getString(R.string.is_typing_dot_1));
							break;
						case 2:
							tv_typing.setText(context.getString(R.string.is_typing_dot_2));
							break;
						case 3:
							tv_typing.setText(context.getString(R.string.is_typing_dot_3));
							break;
					}
					tickCount++;
					dotIndex++;
					animateTyping(context);
				}
			}, 300);
		}

		public void bind(ChatMessage message, List<BubbleStyle> characters)
		{
			// Only messages with a non-empty personId are typed TEXT, so personId is non-null
			// here. Every matching style entry rebinds the row, so with duplicate styleIds the
			// last match wins.
			for (BubbleStyle itemCharacter : characters)
			{
				if (message.personId.equalsIgnoreCase(itemCharacter.styleId))
				{
					if (message.body != null && message.typing != 1)
					{
						lastText = itemCharacter.styleName + ": " + message.body;
						tv_name.setText(itemCharacter.styleName);
						tv_name.setTextColor(Color.parseColor("#" + itemCharacter.nameColor));
						tv_content.setText(message.body);
						tv_content.setTextColor(Color.parseColor("#4A4A4A"));

						// mutate keeps this bubble's color change from affecting other drawables
						// loaded from the same resource.
						GradientDrawable drawable = (GradientDrawable) bg_item_person.mutate();
						drawable.setColor(Color.parseColor("#" + itemCharacter.bubbleColor));
						parentLayout.setBackground(drawable);
						// Typing value 2 hides the body behind the dot animation, and both
						// counters start from zero for each new animation.
						if (message.typing == 2)
						{
							handler = new Handler(Looper.getMainLooper());
							tickCount = 0;
							dotIndex = 0;
							isTyping = true;
							tv_typing.setVisibility(View.VISIBLE);
							tv_content.setVisibility(View.GONE);
							animateTyping(itemView.getContext());
						}
					}
				}
			}

		}

		@Override
		public void onClick(View view)
		{
			checkLoadMore(scrollEnabled, isTyping, lastText);
		}
	}

	/**
	 * Row for messages that fit no other type; no click listener is attached, so it shows its
	 * layout and does nothing.
	 */
	public class NonClassifiedVH extends RecyclerView.ViewHolder implements OnClickListener {
		public NonClassifiedVH(View itemView) {
			super(itemView);
		}

		@Override
		public void onClick(View view) {

		}
	}

	/**
	 * Shows an image message: loaded from the server when displayMode unlocks content, otherwise a
	 * placeholder with a tab label.
	 */
	public class ImageVH extends RecyclerView.ViewHolder implements OnClickListener
	{

		@BindView(R.id.img_story)
		ProportionalImageView img_story;
		@BindView(R.id.tv_name)
		TextView tv_name;
		@BindView(R.id.parentLayout)
		LinearLayout parentLayout;

		@BindView(R.id.tv_tab_image)
		TextView tv_tab_image;


		public ImageVH(View view)
		{
			super(view);
			ButterKnife.bind(this, view);
			img_story.setOnClickListener(this);
			parentLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					checkLoadMore(scrollEnabled, isTyping, null);
				}
			});
		}

		public void bind(ChatMessage message, List<BubbleStyle> characters)
		{
			// Without a speaker, the image is shown with the name hidden, and obscuredImage is not
			// required.
			if (message.personId == null)
			{
				bindImageItem(message, null);
				return;
			}
			for (BubbleStyle itemCharacter : characters)
			{
				if (message.personId.equalsIgnoreCase(itemCharacter.styleId))
				{
					// A speaker's image is shown only when both image and obscuredImage are set.
					if (message.image != null && message.obscuredImage != null)
					{
						bindImageItem(message, itemCharacter);
					}
				}
			}
		}

		public final void bindImageItem(ChatMessage message, BubbleStyle itemCharacter)
		{
			if (itemCharacter != null)
			{
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText(itemCharacter.styleName);
				tv_name.setTextColor(Color.parseColor("#" + itemCharacter.nameColor));
			}
			else
			{
				tv_name.setVisibility(View.GONE);
			}

			Context context = itemView.getContext();
			if (displayMode > 0)
			{
				tv_tab_image.setVisibility(View.GONE);
				try
				{
					// For ishooked "0" the URL carries only the image name; otherwise it adds
					// storyIdentifier. Spaces become %20, so "a b.jpg" is requested as
					// imageName=a%20b.jpg. Any exception, such as a null ishooked, is printed and
					// no image is loaded.
					if(story.ishooked.equals("0"))
					{
						Glide.with(context)
								.load(ApiClient.BASE_URL + "storyImages?isHooked=0&imageName=" + message.image.replace(" ", "%20"))
								.apply(new RequestOptions().placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder))
								.into(img_story);
					}
					else
					{
						Glide.with(context)
								.load(ApiClient.BASE_URL + "storyImages?isHooked=1&storyIdentifier=" + story.storyIdentifier + "&imageName=" + message.image.replace(" ", "%20"))
								.apply(new RequestOptions().placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder))
								.into(img_story);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Replaces the constructor's listener, so image taps continue the story like other
				// rows.
				img_story.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						checkLoadMore(scrollEnabled, isTyping, null);
					}
				});
			}
			else
			{
				// Locked: the tab label is shown, and both ishooked branches load the same
				// placeholder resource.
				tv_tab_image.setVisibility(View.VISIBLE);
				try
				{
					if(story.ishooked.equals("0"))
					{
						Glide.with(context)
								.load(R.drawable.img_placeholder)
								.apply(new RequestOptions().placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder))
								.into(img_story);
					}
					else
					{
						Glide.with(context)
								.load(R.drawable.img_placeholder)
								.apply(new RequestOptions().placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder))
								.into(img_story);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// In locked mode, image taps report locked content instead of continuing the
				// story.
				img_story.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (listener != null) listener.onLockedContent();
					}
				});
			}
		}

		@Override
		public void onClick(View view)
		{

		}
	}

	/**
	 * Shows a video message; the control image serves both as the play button and as the sign that
	 * playback is stopped.
	 */
	public class VideoVH extends RecyclerView.ViewHolder implements OnClickListener
	{
		@BindView(R.id.tv_name)
		TextView tv_name;
		@BindView(R.id.vi_story)
		VideoView vi_story;
		@BindView(R.id.img_controller)
		ImageView img_controller;
		@BindView(R.id.frameLayout)
		FrameLayout frameLayout;

		public VideoVH(View view)
		{
			super(view);
			ButterKnife.bind(this, view);
			itemView.setOnClickListener(this);
			// Play is allowed only when displayMode unlocks content; otherwise the tap reports
			// locked content and the video stays stopped.
			img_controller.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (displayMode > 0)
					{
						if (vi_story != null)
						{
							vi_story.start();
							img_controller.setVisibility(View.GONE);
						}
					}
					else
					{
						if (listener != null) listener.onLockedContent();
					}

				}
			});
			frameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(vi_story != null && vi_story.isPlaying()) {
						vi_story.pause();
						img_controller.setVisibility(View.VISIBLE);
					}
				}
			});
			vi_story.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					img_controller.setVisibility(View.VISIBLE);
				}
			});

		}

		public void bind(ChatMessage message, List<BubbleStyle> characters)
		{
			for (BubbleStyle itemCharacter : characters)
			{
				// styleId is the receiver here, so a null personId simply fails to match.
				if (itemCharacter.styleId.equalsIgnoreCase(message.personId))
				{
					if (message.video != null && message.videoSmall != null)
					{
						tv_name.setText(itemCharacter.styleName);
						tv_name.setTextColor(Color.parseColor("#" + itemCharacter.nameColor));
						try
						{
							// The control stays hidden until the load task's prepared callback
							// shows it again.
							img_controller.setVisibility(View.GONE);
							new VideoLoadTask(vi_story).execute("" + message.video);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}

		@Override
		public void onClick(View view)
		{
			checkLoadMore(scrollEnabled, isTyping, null);
		}

		/**
		 * Hands the URI over through publishProgress, so that setVideoURI and the listener setup
		 * run in onProgressUpdate, which AsyncTask runs on the main thread.
		 */
		public class VideoLoadTask extends AsyncTask<String, Uri, Void>
		{
			public VideoView videoView;

			public VideoLoadTask(VideoView videoView)
			{
				this.videoView = videoView;
			}

			@Override
			public void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			public Void doInBackground(String... strings)
			{
				try
				{
					// Only parses the string; nothing is fetched in the background.
					publishProgress(Uri.parse(strings[0]));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onProgressUpdate(Uri... values)
			{
				try
				{

					videoView.setVideoURI(values[0]);
					videoView.requestFocus();
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Showing the control only after preparation means play becomes
							// available once the video is ready.
							img_controller.setVisibility(View.VISIBLE);
							videoView.seekTo(100);
						}
					});
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Narration row for bodies without a speaker; its text color follows backgroundStyle and is
	 * fixed when the holder is created.
	 */
	public class LeadVH extends RecyclerView.ViewHolder implements OnClickListener
	{
		@BindColor(R.color.color_text_light)
		int light;
		@BindColor(R.color.color_text_dark_lead)
		int dark;

		@BindView(R.id.tv_lead)
		TextView tv_lead;

		public LeadVH(View v)
		{
			super(v);
			ButterKnife.bind(this, v);
			// light and dark are filled by ButterKnife.bind just above, so this choice must come
			// after it.
			if (backgroundStyle.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT"))
			{
				tv_lead.setTextColor(light);
			}
			else
			{
				tv_lead.setTextColor(dark);
			}
			v.setOnClickListener(this);
		}

		public void bind(ChatMessage message)
		{
			if (message.body != null) tv_lead.setText(message.body);
		}

		@Override
		public void onClick(View view)
		{
			checkLoadMore(scrollEnabled, isTyping, null);
		}
	}

	/**
	 * Shows a speaker's typing row for typing values 1 and 2, and hides it when its dot animation
	 * ends.
	 */
	public class TypingVH extends RecyclerView.ViewHolder implements OnClickListener
	{
		@BindView(R.id.tv_name)
		TextView tv_name;
		@BindView(R.id.tv_typing)
		TextView tv_typing;
		@BindColor(R.color.color_text_light)
		int light;
		@BindColor(R.color.color_text_dark)
		int dark;

		public int dotIndex = 0;
		public int tickCount = 0;
		public Handler handler;

		public TypingVH(View view)
		{
			super(view);
			ButterKnife.bind(this, view);
			if (backgroundStyle.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT"))
			{
				tv_typing.setTextColor(light);
			}
			else
			{
				tv_typing.setTextColor(dark);
			}
			itemView.setOnClickListener(this);
			// Set when the holder is created, before bind runs, so taps are ignored until an
			// animation finishes.
			isTyping = true;
			handler = new Handler(Looper.getMainLooper());
		}

		public void animateTyping(final Context context)
		{
			// Steps run at tickCount 0 through 8, posted 400 ms apart, so the indicator stays up
			// for about 9 × 400 = 3600 ms before this hides both views.
			if (tickCount > 8)
			{
				isTyping = false;
				tv_typing.setVisibility(View.GONE);
				tv_name.setVisibility(View.GONE);
				itemView.setClickable(true);
				return;
			}
			if (dotIndex > 3)
			{
				dotIndex = 0;
			}

			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					switch (dotIndex)
					{
						case 0:
							tv_typing.setText(context.getString(R.string.is_typing_dot_0));
							break;
						case 1:
							tv_typing.setText(context.getString(R.string.is_typing_dot_1));
							break;
						case 2:
							tv_typing.setText(context.getString(R.string.is_typing_dot_2));
							break;
						case 3:
							tv_typing.setText(context.getString(R.string.is_typing_dot_3));
							break;
					}
					tickCount++;
					dotIndex++;
					animateTyping(context);
				}
			}, 400);
		}

		public void bind(ChatMessage message, List<BubbleStyle> characters)
		{
			Context context = itemView.getContext();
			for (BubbleStyle itemCharacter : characters)
			{
				// personId is dereferenced here, so a typing message is expected to carry one.
				if (message.personId.equalsIgnoreCase(itemCharacter.styleId))
				{
					if (message.typing == 1 || message.typing == 2)
					{
						tv_name.setText(itemCharacter.styleName);
						tv_name.setTextColor(Color.parseColor("#" + itemCharacter.nameColor));
						// A recycled holder starts its count and views over.
						tickCount = 0;
						dotIndex = 0;
						isTyping = true;
						tv_name.setVisibility(View.VISIBLE);
						tv_typing.setVisibility(View.VISIBLE);
						animateTyping(context);
					}
				}
			}

		}

		@Override
		public void onClick(View view)
		{
		}
	}

	/**
	 * Final row offering the story's next episode or, failing that, the next story, and reporting
	 * the choice to the listener when tapped.
	 */
	public class NextVH extends RecyclerView.ViewHolder implements OnClickListener
	{
		@BindView(R.id.tv_next)
		TextView tv_next;
		@BindView(R.id.img_thumbnail_story)
		ImageView img_thumbnail_story;
		@BindView(R.id.tv_name_story)
		TextView tv_name_story;
		@BindView(R.id.tv_episode)
		TextView tv_episode;
		@BindView(R.id.tv_description)
		TextView tv_description;
		@BindColor(R.color.color_text_light)
		int light;
		@BindColor(R.color.color_text_dark)
		int dark;

		public String nextEpisodeId = "";
		public boolean hasNextEpisode;

		public NextVH(View view)
		{
			super(view);
			ButterKnife.bind(this, view);

			if (backgroundStyle.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT"))
			{
				tv_next.setTextColor(light);
			}
			else
			{
				tv_next.setTextColor(dark);
			}
			view.setOnClickListener(this);
		}

		/**
		 * Returns the id of the first episode whose order equals episodeIndex, or null when none
		 * does, as for -1.
		 */
		public String getEpisodeId(int episodeIndex, StoryItem story)
		{
			for (Episodes episode : story.episodes)
			{
				if (episode.order == episodeIndex)
					return episode.id;
			}
			return null;
		}

		/**
		 * Returns the matched episode's index plus one, the index a following episode would have.
		 * Ids match ignoring case. Returns -1 when nothing matches.
		 */
		public int getEpisodeIndex(String episodeId, StoryItem story)
		{
			for (Episodes episode : story.episodes)
			{
				if (episode.id.equalsIgnoreCase(episodeId))
				{
					return episode.order + 1;
				}
			}
			return -1;
		}

		/**
		 * For a story of 5 episodes whose current episode has order 2, getEpisodeIndex gives 3 and
		 * getEpisodeId finds the order-3 episode, which is bound as the next episode. At order 4
		 * the index 5 is not below 5, so the row falls back to nextStory. An unknown
		 * currentEpisodeId gives -1 and the same fallback.
		 */
		public void bindNext()
		{
			int episodeCount = story.episodes.size();
			if(episodeCount > 1) {
				int episodeIndex = getEpisodeIndex(currentEpisodeId, story);
				nextEpisodeId = getEpisodeId(episodeIndex, story);
				if (episodeIndex != -1 && episodeIndex < episodeCount && !TextUtils.isEmpty(nextEpisodeId))
				{
					bindEpisode(story, episodeCount, nextEpisodeId);
					hasNextEpisode = true;
				}
				else
				{
					hasNextEpisode = false;
					bindStory(nextStory);
				}
			}else{
				hasNextEpisode = false;
				bindStory(nextStory);
			}
		}

		/**
		 * Shows the current story's name and image with the next episode's description. The
		 * episode number shown is order + 1, so the order-3 episode of 5 is passed as 4 and 5.
		 */
		public void bindEpisode(StoryItem story, int episodeCount, String nextEpisodeId)
		{
			Context context = itemView.getContext();
			tv_next.setText(context.getString(R.string.next_episode));
			tv_name_story.setText(story.name);

			try
			{
				if(story.ishooked.equals("0"))
				{
					Glide.with(context).load(story.image.replace(" ","%20")).into(img_thumbnail_story);
				}
				else
				{
					Glide.with(context).load(story.image.replace(" ","%20")).into(img_thumbnail_story);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			for (Episodes episode : story.episodes)
			{
				if (episode.id.equalsIgnoreCase(nextEpisodeId))
				{
					tv_episode.setText(context.getString(R.string.episode, episode.order + 1, episodeCount));
					tv_description.setText(episode.description);
					break;
				}
			}
		}

		/**
		 * Shows nextStory's name, image and first episode. nextStory must be non-null, and a
		 * non-null episodes list needs at least one entry for get(0).
		 */
		public void bindStory(StoryItem story)
		{
			Context context = itemView.getContext();
			tv_next.setText(context.getString(R.string.next_story));
			tv_name_story.setText(story.name);

			try
			{
				if(story.ishooked.equals("0"))
				{
					Glide.with(context).load(story.image).into(img_thumbnail_story);
				}
				else
				{
					Glide.with(context).load(story.image).into(img_thumbnail_story);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (story.episodes != null)
			{
				int episodeCount = story.episodes.size();
				// The episode line appears only for stories with more than one episode, numbering
				// the first episode out of the total count.
				if (episodeCount > 1)
				{
					Episodes episode = story.episodes.get(0);
					tv_episode.setText(context.getString(R.string.episode, episode.order + 1, episodeCount));
					tv_episode.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_episode.setVisibility(View.GONE);
				}
				tv_description.setText(story.episodes.get(0).description);
			}
		}

		@Override
		public void onClick(View view)
		{
			if (listener != null)
			{
				if (hasNextEpisode) listener.onNextEpisode(nextEpisodeId);
				else listener.onNextStory();
			}
		}
	}

	/**
	 * Bottom spacer row for the trailing null entry; its color follows backgroundStyle, and
	 * tapping it continues the story like other rows.
	 */
	public class BottomVH extends RecyclerView.ViewHolder implements OnClickListener
	{
		@BindView(R.id.view_bottom)
		View view_bottom;
		@BindColor(R.color.color_white)
		int light;
		@BindColor(R.color.color_black)
		int dark;

		public BottomVH(View view)
		{
			super(view);
			ButterKnife.bind(this, view);
			if (backgroundStyle.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT"))
			{
				view_bottom.setBackgroundColor(light);
			}
			else
			{
				view_bottom.setBackgroundColor(dark);
			}
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view)
		{
			checkLoadMore(scrollEnabled, isTyping, null);
		}
	}
}
