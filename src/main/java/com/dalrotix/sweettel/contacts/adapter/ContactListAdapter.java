/*
 * Backs the contacts ListView with StoreContacts rows, draws each row with a letter header,
 * narrows the rows by name prefix and opens a contact's details. getView reads filteredList.
 * CustomFilter builds a new list of matches from StoredData off the main thread, swaps it into
 * filteredList in publishResults and then notifies the list. showContactDetails pushes a
 * ContactDetailsFragment onto ContactParentFragment's static stack and fragment manager, so that
 * fragment must have created them before a row is tapped.
 */
package com.dalrotix.sweettel.contacts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.contacts.fragment.ContactDetailsFragment;
import com.dalrotix.sweettel.contacts.fragment.ContactParentFragment;
import com.dalrotix.sweettel.contacts.utils.StoreContacts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from filteredList, which each filter pass replaces on the main thread; StoredData holds
 * the full list that every filter pass reads from.
 */
public class ContactListAdapter extends ArrayAdapter<ContactListAdapter.ViewHolder> implements Filterable {
    private List<StoreContacts> StoredData;
    public List<StoreContacts> filteredList;
    public Context context;

    /**
     * The resource id goes to the superclass, but getView always inflates R.layout.item_contact.
     * filteredList starts as the same list object as StoredData.
     */
    public ContactListAdapter(@NonNull Context context, @LayoutRes int resource, List<StoreContacts> storedData) {
        super(context, resource);
        this.context = context;
        this.StoredData = storedData;
        this.filteredList = storedData;
    }

    @Override
    public int getCount() {
        // The ArrayAdapter's own item list stays empty because no objects are passed to super, so
        // the count comes from filteredList alone.
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new filter; the rows shown stay as they are until that filter
        // publishes.
        return new CustomFilter(this);
    }

    public class CustomFilter extends Filter {

        private ContactListAdapter mAdapter;

        private CustomFilter(ContactListAdapter mAdapter) {
            super();
            this.mAdapter = mAdapter;
            // This reassigns the outer adapter's field to a copy of the rows shown, so after it runs
            // filteredList is no longer the same object as StoredData.
            filteredList = new ArrayList<StoreContacts>(filteredList);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The matches go to a new list on the filter's worker thread, so the UI keeps reading
            // the rows shown until publishResults.
            final List<StoreContacts> matches = new ArrayList<StoreContacts>();
            final FilterResults results = new FilterResults();

            // An empty query restores every stored contact, in stored order.
            if (constraint.length() == 0) {
                matches.addAll(StoredData);
            } else {
                // Example: " Jo " becomes "jo", which matches "John" and "joan" but not "Ajo". A
                // query of only spaces trims to "" and matches every name.
                final String filterPattern = constraint.toString()
                        .toLowerCase()
                        .trim();

                // Matching reads StoredData, never filteredList, so narrowing from "j" to "jo"
                // starts again from the full list.
                for (final StoreContacts storedData : StoredData) {
                    if (storedData.getContactName()
                            .toLowerCase()
                            .startsWith(filterPattern)) {
                        matches.add(storedData);
                    }
                }
            }
            System.out.println("Count Number " + matches.size());
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            System.out.println("Count Number 2 " + ((List<StoreContacts>) results.values).size());
            // The matches become the rows here, on the main thread, and the list redraws.
            filteredList = (List<StoreContacts>) results.values;
            mAdapter.notifyDataSetChanged();
        }

    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Positions here are already adapter positions and do not count the ListView's header row.
        StoreContacts contactDetails = filteredList.get(position);
        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder as its tag, so inflating and binding
        // happen once per row view.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(contactDetails.getContactName());
        viewHolder.numberView.setText(contactDetails.getContactNumber());
        // Rows with a photo URI load it through Picasso. Other rows get the placeholder, which
        // also replaces a photo left over from a recycled row.
        if (!TextUtils.isEmpty(contactDetails.getPhotoUri())) {
            Picasso.with(viewHolder.imageView.getContext()).load(contactDetails.getPhotoUri()).into(viewHolder.imageView);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.ic_empty_image);
        }
        // The listener is replaced on every bind, so a recycled row opens the contact at its
        // current position rather than the one it showed before.
        viewHolder.makeCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDetails(position);
            }
        });

        // A row shows a header when its upper-cased first letter differs from the row above, and
        // the first row always shows one. Example: Anna, alex, Ben give headers A, none, B.
        char firstLetter = contactDetails.getContactName().toUpperCase().charAt(0);

        if (position == 0) {
            viewHolder.headerView.setVisibility(View.VISIBLE);
            setSection(viewHolder.headerView, String.valueOf(firstLetter));
        } else {
            char firstLetterLast = filteredList.get(position - 1).getContactName().toUpperCase().charAt(0);
            if (firstLetter != firstLetterLast) {
                viewHolder.headerView.setVisibility(View.VISIBLE);
                setSection(viewHolder.headerView, String.valueOf(firstLetter));
            } else {
                // GONE rather than empty text, so a recycled row that had a header takes no space
                // for it.
                viewHolder.headerView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Pushes the details of the row's contact over the list on the contacts stack, hiding the list
     * so that back can show it again.
     */
    void showContactDetails(int position) {
        Fragment details = new ContactDetailsFragment();
        FragmentTransaction ft = ContactParentFragment.homeFragmentManagerDashBoard.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        ft.add(R.id.parent_container_contacts, details);
        // The current top is paused and hidden, not removed, so ContactDetailsFragment's back
        // handling can resume and show it again.
        ContactParentFragment.homeFragmentStack.lastElement().onPause();
        ft.hide(ContactParentFragment.homeFragmentStack.lastElement());
        ContactParentFragment.homeFragmentStack.push(details);
        // The arguments are set before commit, and ContactDetailsFragment reads the contact from
        // "contactDetailKey" when it creates its view.
        Bundle bundle = new Bundle();
        bundle.putSerializable("contactDetailKey", filteredList.get(position));
        details.setArguments(bundle);
        ft.commit();
    }

    private void setSection(TextView holder, String alphabet) {
        holder.setText(alphabet);
        Log.e("Header Label 2-------", alphabet);

    }

    public class ViewHolder {
        @Bind(R.id.linearLayout)
        RelativeLayout linearLayoutView;
        @Bind(R.id.name)
        TextView nameView;
        @Bind(R.id.number)
        TextView numberView;
        @Bind(R.id.image)
        ImageView imageView;
        @Bind(R.id.makeCall)
        ImageView makeCallView;
        @Bind(R.id.section)
        TextView headerView;
        @Bind(R.id.lineView)
        View lineView;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }

}
