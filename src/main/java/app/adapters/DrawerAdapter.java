/*
 * Fills a navigation drawer whose position 0 is a profile header and whose later positions show
 * titles[i-1] with icons[i-1]. getItemViewType fixes the roles by position: position 3 shows a dot
 * when the inbox count is above zero, position 4 does the same for the notification count, and the
 * other rows are plain. The adapter keeps both StringBuffer counts by reference and parses them on
 * each bind, so their contents at bind time decide the badges. The header reads the stored
 * UserSession for an avatar or initials, and any row click is reported to the context as a
 * DeleteListener.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.UserSession;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.base.DeleteListener;
import app.core.settings.UserPreferences;
import app.image.ImageLoader;
import app.util.AppHelpers;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {
    /**
     * titles and icons are parallel arrays; index i serves adapter position i+1.
     */
    private String[] titles;
    private int[] icons;
    private String name, email;
    private StringBuffer inboxCount, notificationCount;
    Context context;

    /**
     * The first array and the placeholder are not used; the userId (ActHome passes the user name)
     * is shown on the name line and name (ActHome passes the email) on the email line.
     */
    public DrawerAdapter(String[] drawerItemsActivityHome, String[] titles, int[] drawableIds, String userId, StringBuffer inboxCount, StringBuffer notificationCount, String name, String placeholder, Context context) {
        this.titles = titles;
        this.icons = drawableIds;
        this.name = name;
        this.email = userId;
        this.inboxCount = inboxCount;
        this.notificationCount = notificationCount;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final DrawerViewHolder holder, final int position) {
        // The argument order crosses the fields: the name field reaches the header's email line
        // and the email field reaches the name line, which matches how the constructor stored its
        // arguments.
        holder.bind(titles, icons, name, email);
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        View v;
        // Three item types inflate the same row layout and only the header has its own; the holder
        // constructor then looks up different view ids for each type.
        if (viewType == TYPE_ITEM_1) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_item_act_home, viewGroup, false);
            return new DrawerViewHolder(v, viewType, context);
        } else if (viewType == TYPE_ITEM_2) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_item_act_home, viewGroup, false);
            return new DrawerViewHolder(v, viewType, context);
        } else if (viewType == TYPE_ITEM_3) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_item_act_home, viewGroup, false);
            return new DrawerViewHolder(v, viewType, context);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_header_act_home, viewGroup, false);
            return new DrawerViewHolder(v, viewType, context);
        }

        return null;
    }


    /**
     * Through the argument order in onBindViewHolder, this value ends up on the header's email
     * line, and setEmail's value on the name line.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPlaceholder(String placeholder) {
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 5 titles give 6 rows, with positions 1 to 5 mapping to
        // titles[0] to titles[4].
        return titles.length + 1;
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_1 = 1;
    private static final int TYPE_ITEM_2 = 2;
    private static final int TYPE_ITEM_3 = 3;


    @Override
    public int getItemViewType(final int position) {
        // Roles depend only on position, so the entry badged by the inbox count must sit at
        // titles[2] and the one badged by the notification count at titles[3].
        switch (position) {
            case 0:
                return TYPE_HEADER;
            case 3:
                return TYPE_ITEM_2;
            case 4:
                return TYPE_ITEM_3;
            default:
                return TYPE_ITEM_1;
        }
    }

    public class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv, avatarImageView;
        TextView tv, emailTV, nameTV;
        int viewType;
        DeleteListener listener;
        LinearLayout ll;
        ImageView availableBadge, dotBadge;
        RelativeLayout profileLayout, defaultProfileLayout;
        Context context;
        TextView initialsView;

        /**
         * With a stored profile picture, the avatar is loaded from the API base plus that path;
         * otherwise the initials view and the availability badge are shown.
         */
        private void bindProfile() {
            UserSession userSession = UserSession.loadSession(Cysavex.getContext());
            if (!TextUtils.isEmpty(userSession.getProfilePic())) {
                defaultProfileLayout.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
                new UserPreferences(DrawerAdapter.this.context);
                ImageLoader.getInstance().loadUrlTransformed(AppHelpers.API_BASE + userSession.getProfilePic(),
                        R.drawable.ic_default_user_icon, avatarImageView, 150);
            } else {
                defaultProfileLayout.setVisibility(View.VISIBLE);
                profileLayout.setVisibility(View.GONE);
                UserPreferences session = new UserPreferences(DrawerAdapter.this.context);
                // The badge shows only for the exact status "available".
                if (session.getUserStatus().equals("available")) {
                    availableBadge.setVisibility(View.VISIBLE);
                } else {
                    availableBadge.setVisibility(View.GONE);
                }

                String username = userSession.getUserName();
                // Two words give the first letters of each, e.g. "Ann Lee" gives "AL"; otherwise
                // the first two characters are used, or the whole name if it is shorter.
                String[] usernames = username.split(" ");
                String initials = "";
                if (usernames.length == 2) {
                    initials += usernames[0].charAt(0) + "" + usernames[1].charAt(0);
                } else {
                    initials = username.substring(0, Math.min(2, username.length()));
                }
                initialsView.setText(initials);
            }
        }


        public DrawerViewHolder(View itemView, int ViewType, Context context) {
            super(itemView);
            this.context = context;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            // Each branch looks up only the views its type uses, and the rest stay null, so bind
            // must branch on the same stored viewType.
            if (ViewType == TYPE_ITEM_1) {
                ll = (LinearLayout) itemView.findViewById(R.id.llDrawerItemLayoutActHome);
                this.tv = (TextView) itemView.findViewById(R.id.rowTextMedium);

                this.iv = (ImageView) itemView.findViewById(R.id.rowIcon);
                dotBadge = (ImageView) itemView.findViewById(R.id.dotBadge);
                // Plain rows never show the dot badge.
                dotBadge.setVisibility(View.GONE);
                this.viewType = TYPE_ITEM_1;
            } else if (ViewType == TYPE_ITEM_2) {
                this.tv = (TextView) itemView.findViewById(R.id.rowTextMedium);
                this.iv = (ImageView) itemView.findViewById(R.id.rowIcon);
                ll = (LinearLayout) itemView.findViewById(R.id.actHomeDrawerRowLayout);
                dotBadge = (ImageView) itemView.findViewById(R.id.dotBadge);
                viewType = TYPE_ITEM_2;
            } else if (ViewType == TYPE_ITEM_3) {
                tv = (TextView) itemView.findViewById(R.id.rowTextMedium);
                iv = (ImageView) itemView.findViewById(R.id.rowIcon);
                ll = (LinearLayout) itemView.findViewById(R.id.actHomeDrawerRowLayout);
                dotBadge = (ImageView) itemView.findViewById(R.id.dotBadge);
                // rows of view type 3 are bound together with the notification badge
                viewType = 4;
            } else {
                // Any view type other than the three item types gets the header's views.
                nameTV = (TextView) itemView.findViewById(R.id.name);
                emailTV = (TextView) itemView.findViewById(R.id.email);
                avatarImageView = (ImageView) itemView.findViewById(R.id.activity_my_profile_profile);
                CardView default_map = (CardView) itemView.findViewById(R.id.activity_my_profile_default_card);
                defaultProfileLayout = (RelativeLayout) itemView.findViewById(R.id.activity_my_profile_default_relative);
                profileLayout = (RelativeLayout) itemView.findViewById(R.id.activity_my_profile_relative);
                initialsView = (TextView) itemView.findViewById(R.id.activity_my_profile_default);

                View view = itemView.findViewById(R.id.profile_picture_container);
                availableBadge = (ImageView) itemView.findViewById(R.id.availableBadgeDefault);
                viewType = TYPE_HEADER;
            }
        }

        private void updateBadge(final StringBuffer countString) {
            // The whole buffer is parsed as an integer: "3" shows the dot, "0" hides it, and
            // non-numeric contents throw NumberFormatException.
            int count = Integer.parseInt(countString.toString());
            if (count > 0) {
                dotBadge.setVisibility(View.VISIBLE);
            } else {
                dotBadge.setVisibility(View.GONE);
            }
        }

        public void bind(String[] titles, int[] icons, String userId, String username) {
            if (viewType == TYPE_HEADER) {
                bindProfile();
                emailTV.setText(userId);
                nameTV.setText(username);
            } else if (viewType == TYPE_ITEM_1) {
                // Subtracting 1 skips the header at position 0, so position 1 shows titles[0].
                tv.setText(titles[getAdapterPosition() - 1]);        // Setting the Text with the array of our Titles | For Tv
                iv.setImageResource(icons[getAdapterPosition() - 1]);      // Settings the image with array of our icons | For IMage View
            } else if (viewType == TYPE_ITEM_2) {
                tv.setText(titles[getAdapterPosition() - 1]);        // Setting the Text with the array of our Titles | For Tv
                iv.setImageResource(icons[getAdapterPosition() - 1]);      // Settings the image with array of our icons | For IMage View
                updateBadge(inboxCount);

            } else if (viewType == TYPE_ITEM_3) {
                tv.setText(titles[getAdapterPosition() - 1]);        // Setting the Text with the array of our Titles | For Tv
                iv.setImageResource(icons[getAdapterPosition() - 1]);      // Settings the image with array of our icons | For IMage View
            } else if (viewType == 4) {
                tv.setText(titles[getAdapterPosition() - 1]);
                iv.setImageResource(icons[getAdapterPosition() - 1]);
                updateBadge(notificationCount);
            }
            // The first menu row, directly under the header, gets the selected-item background.
            if (getAdapterPosition() == 1) {
                ll.setBackgroundResource(R.color.drawer_selected_item_color);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // The context passed at construction must implement DeleteListener; otherwise the
                // click throws a ClassCastException with the context's description.
                listener = (DeleteListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() +
                        " must implement OnClickOfRecyclerViewActAFOs");
            }
            // The reported position includes the header offset, so the first title reports 1.
            listener.onDeleted(getAdapterPosition());
        }
    }
}
