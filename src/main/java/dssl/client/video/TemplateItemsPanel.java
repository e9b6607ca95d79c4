/*
 * Shows the app's templates in a sliding side panel as a name-sorted list, tracks which template
 * is selected, and forwards selection, editing and removal to a VideoSidebarListener. The inner
 * adapter rebuilds its list from Settings on each refresh and paints the row whose template id
 * equals current_item_id; the panel's setters change that id and ask the adapter to redraw. The
 * add and edit buttons open the template editor through the activity's navigation root, the edit
 * one with the template held in current_item_id. onFinishInflate must run before the other
 * methods, since it creates the list, adapter and buttons they use.
 */
package dssl.client.video;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.Settings;
import dssl.client.restful.Template;
import dssl.client.util.StringUtils;
import dssl.client.widgets.PanelSlidingDrawer;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import timber.log.Timber;

public class TemplateItemsPanel extends PanelSlidingDrawer {

	/**
	 * Receives selection, editing and removal events; it is called without a null check, so it
	 * must be set through setVideoSidebarListener before the user can pick a row or use the item
	 * menu.
	 */
	private VideoSidebarListener listener = null;

	private ListView templates = null;
	private Button edit_template_button = null;
	public boolean disable_edit_button = false;

	private TemplateSidebarItemsAdapter items_adapter = null;

	/**
	 * Local id of the highlighted template, or -1 when nothing is selected; the edit button is
	 * shown only while this is above zero.
	 */
	public int current_item_id = -1;
	/**
	 * The selection before the last setCurrentItem call, restored by selectPreviousItem and by an
	 * unrecognized menu id.
	 */
	public int previous_item_id = -1;
	private TextView first_template_hint = null;

	public TemplateItemsPanel(Context context,
						   AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Shifts the old selection into previous_item_id and redraws the rows so only the new id is
	 * highlighted; the list contents and edit button visibility are not rebuilt here.
	 */
	public void setCurrentItem(int id) {
		previous_item_id = current_item_id;
		current_item_id = id;

		items_adapter.notifyDataSetChanged();
	}

	/**
	 * Unlike setCurrentItem, previous_item_id is not changed, and the list and button visibility
	 * are rebuilt; the list moves to the selected row.
	 */
	public void setSelectedItem(int id) {
		current_item_id = id;
		items_adapter.notifyDataSetChanged();
		refreshTemplateItems();
		templates.setSelection(items_adapter.getTemplatePosition(id));
	}

	/**
	 * With no earlier selection the panel clears its selection instead, and refreshTemplateItems
	 * then hides the edit button because current_item_id is -1.
	 */
	public void selectPreviousItem() {
		if(previous_item_id != -1) {
			setSelectedItem(previous_item_id);
		}else {

			current_item_id = -1;	//ничего не выделено
			items_adapter.notifyDataSetChanged();
			refreshTemplateItems();
		}
	}

	public void setVideoSidebarListener(VideoSidebarListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor preview nothing below runs, so the fields stay null there.
		if(isInEditMode()) return;

		templates = findViewById(R.id.Templates);

		items_adapter = new TemplateSidebarItemsAdapter(getContext(), R.layout.item_template);
		templates.setAdapter(items_adapter);
		// The adapter is also the click listener, so a tap on a row reaches its onItemClick.
		templates.setOnItemClickListener(items_adapter);

		Button add_template_button = findViewById(R.id.AddTemplateButton);

		add_template_button.setOnClickListener(new AddTemplateButtonListener());

		edit_template_button = findViewById(R.id.EditTemplateButton);

		edit_template_button.setOnClickListener(new EditTemplateButtonListener());

		first_template_hint = findViewById(R.id.EmptyTemplatesHint);
	}
	
	public boolean onTouchEvent(MotionEvent ev_arg) {
		return super.onTouchEvent(ev_arg);
	}

	/**
	 * The clicked view's id is taken as the template id, which holds for rows because getView sets
	 * each row's id to its template's local id.
	 */
	public void onClick(View v) {
		Timber.i("TemplateItemsPanel.click");
		setCurrentItem(v.getId());
		listener.onTemplateEditing(v.getId());
	}

	protected void onItemSelected(int id) {
		Timber.i("TemplateItemsPanel.selected");
		setCurrentItem(id);
		Template template = TrassirApp.getInstance().appComponent.getSettings().getTemplate(id);
		listener.onTemplateSelected(template);
	}

	protected void onItemRemoved(int id) {
		Timber.i("TemplateItemsPanel.removed");
		listener.onTemplateRemoved(id);
	}

	/**
	 * Menu ids 0, 1 and 2 select, edit and remove the template; any other id goes back to the
	 * earlier selection, e.g. with current 5 and previous 3, setCurrentItem(3) leaves current 3
	 * and previous 5.
	 */
	protected void onItemMenu(int id, int menu_id) {
		Timber.i("TemplateItemsPanel.menu");
		switch(menu_id) {
			case 0: onItemSelected(id); break;
			case 1: listener.onTemplateEditing(id); break;
			case 2: onItemRemoved(id); break;
		
			default: setCurrentItem(previous_item_id);
		}
	}

	public void refreshTemplateItems() {
		items_adapter.refresh();
		
		// The count is read after refresh, so the button and hint follow the list just rebuilt.
		boolean has_templates = templates.getAdapter().getCount() > 0;

		// Edit is offered only with a non-empty list and a positive selected id; the hint shows
		// only for an empty list, and INVISIBLE keeps its space when hidden.
		edit_template_button.setVisibility((has_templates && current_item_id > 0) ? VISIBLE : GONE);
		first_template_hint.setVisibility(has_templates ? INVISIBLE : VISIBLE );
	}

	public void  addTemplate(View arg) {

	}

	private class EditTemplateButtonListener implements View.OnClickListener {
		public void onClick(View arg) {
			Timber.i("ScreenReview.panel_edit_template_button.click ");

			Settings settings = TrassirApp.getInstance().appComponent.getSettings();
			// The template to edit is the one in current_item_id; the button is visible only while
			// that id is positive.
			Template template = settings.getTemplate(current_item_id);

			NavigationUtils.Destination.TemplateEditor nav = new NavigationUtils.Destination.TemplateEditor(
							template,
							getContext().getResources().getString(R.string.edit_template));
			((MainActivity) getContext()).getNavigationRoot().navigateTo(nav);
		}
	}

	private class AddTemplateButtonListener implements View.OnClickListener {
		public void onClick(View arg) {
			Timber.i("ScreenReview.panel_add_template_button.click");

			// A new Template is passed, so the editor starts from an empty template under the
			// new-template title.
			Template template = new Template();

			NavigationUtils.Destination.TemplateEditor nav = new NavigationUtils.Destination.TemplateEditor(
							template,
							getContext().getResources().getString(R.string.new_template));
			((MainActivity) getContext()).getNavigationRoot().navigateTo(nav);
		}
	}

	/**
	 * Keeps its own Template list in name order; the ArrayAdapter's string storage is never
	 * filled, so getCount is overridden to use that list.
	 */
	private class TemplateSidebarItemsAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
		private ArrayList<Template> sortedTemplateList = null;
		private LayoutInflater inflater = null;
		
		@SuppressWarnings("ResourceType")
		public TemplateSidebarItemsAdapter(Context context, int resource) {
			super(context, resource);
			
			sortedTemplateList = new ArrayList<>();
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			refresh();
		}
		
		public void refresh() {
			sortedTemplateList.clear();

			//RULE Сортировка по имени
			final SortedMap<String, Template> sortedTemplates = new TreeMap<>(new StringUtils.NaturalOrderComparator());

			Settings.Visitor visitor = new Settings.Visitor() {
				@Override
				public void look(Template template) {
					sortedTemplates.put(template.getName(), template);
				}
			};
			Settings settings = TrassirApp.getInstance().appComponent.getSettings();

			settings.enumerateTemplates(visitor);

			for(Map.Entry<String, Template> e : sortedTemplates.entrySet()) {
				sortedTemplateList.add(e.getValue());
			}

			notifyDataSetChanged();
		}
		
		public Template getTemplate(int pos) {
			return sortedTemplateList.get(pos);
		}
		
		/**
		 * Linear search by local id; an id not in the list yields 0, so setSelection then scrolls
		 * to the first row.
		 */
		public int getTemplatePosition(int id) {
			for(int i = 0; i < sortedTemplateList.size(); i++)
				if(sortedTemplateList.get(i).getLocalId() == id)
					return i;
			
			return 0;
		}

		public void onItemClick(AdapterView<?> adapter_view, View view, int pos, long id) {
			Timber.i("TemplateItemsPanel.selected");

			Template template = getTemplate(pos);
			// The selection is set directly, without moving the old one into previous_item_id as
			// setCurrentItem does.
			current_item_id = template.getLocalId();

			edit_template_button.setVisibility(current_item_id <= 0 ? GONE:VISIBLE);
			items_adapter.notifyDataSetChanged();

			listener.onTemplateSelected(template);
		}
		
		public int getCount() {
			return sortedTemplateList.size();
		}
		
		@Override
		public View getView(int pos, View convert_view, ViewGroup parent) {
			View view = convert_view;

			// A recycled row is reused when given; the id, icon, text and background below are all
			// rewritten so nothing from its earlier template remains.
			if(convert_view == null) {
				view = inflater.inflate(R.layout.item_template, null);
			}

			ImageView template_icon = view.findViewById(R.id.template_item_icon);
			Template template = getTemplate(pos);
			// The row's id is its template's id, which the item menu and onClick read.
			view.setId(template.getLocalId());
			Resources res = MainActivity.context.getResources();
			// The template's pattern string is looked up as a drawable resource name in the app
			// package.
			template_icon.setImageResource(res.getIdentifier(template.getPattern(), "drawable", MainActivity.context.getPackageName()));

			TextView text_view = view.findViewById(R.id.template_item_text);
			text_view.setText(template.getName());

			// The selected row is painted with the primary color; other rows are reset, since
			// views are recycled.
			if(template.getLocalId() == current_item_id) {
				view.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
			}else view.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

			return view;
		}
	}
}
