/*
 * Edits a template's name, pattern and per-cell channels. onCreateView loads the template, sorts
 * every channel from Settings by name, fills the pattern spinner and calls showCells. showCells
 * inflates the pattern's layout only to read its cells, building one label and channel spinner per
 * cell. save copies the widgets' state back into the template before storing it.
 */
package dssl.client.screens.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Settings;
import dssl.client.restful.Template;
import dssl.client.screens.Screen;
import dssl.client.util.StringUtils;

/**
 * Makes a new template or edits one: its name, its pattern, and the channel of each of the
 * pattern's cells (the cells are the pattern layout's LinearLayouts). Save stores it in Settings
 * and goes back.
 */
public class ScreenTemplateEditor extends Screen {

    private static final String ARG_TEMPLATE_ID = "template_id";
    private static final String ARG_TITLE = "title";

    /**
     * Set by newInstance; after recreation it is null, and onCreateView reloads it by the local id
     * in the arguments or starts a new Template when Settings lacks it.
     */
    private Template template;
    /**
     * Spinner position 0 is the empty cell and position p above 0 stands for channels.get(p - 1),
     * in showCells and in save alike, so the order must stay the same between them.
     */
    private final List<Channel> channels = new ArrayList<>();
    /**
     * cellSpinners and cellNames are parallel lists: index i of one belongs to index i of the
     * other.
     */
    private final List<Spinner> cellSpinners = new ArrayList<>();
    private final List<String> cellNames = new ArrayList<>();
    private EditText name;
    private Spinner pattern;
    private LinearLayout cells;

    public ScreenTemplateEditor() {
        setSectionId(R.layout.screen_template_editor);
    }

    @NonNull
    public static ScreenTemplateEditor newInstance(@NonNull Template template, String title) {
        ScreenTemplateEditor screen = new ScreenTemplateEditor();
        Bundle args = new Bundle();
        args.putInt(ARG_TEMPLATE_ID, template.getLocalId());
        args.putString(ARG_TITLE, title);
        screen.setArguments(args);
        screen.template = template;
        return screen;
    }

    private Settings settings() {
        return TrassirApp.getInstance().getAppComponent().getSettings();
    }

    @Override
    public String getScreenTitle() {
        return requireArguments().getString(ARG_TITLE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (template == null) {
            Template stored = settings().getTemplate(requireArguments().getInt(ARG_TEMPLATE_ID));
            template = stored != null ? stored : new Template();
        }
        channels.clear();
        channels.addAll(settings().getAllChannels());
        StringUtils.NaturalOrderComparator byName = new StringUtils.NaturalOrderComparator();
        Collections.sort(channels, (a, b) -> byName.compare(a.name, b.name));

        name = view.findViewById(R.id.template_name);
        pattern = view.findViewById(R.id.template_pattern);
        cells = view.findViewById(R.id.template_cells);
        name.setText(template.getName());

        String[] patterns = getResources().getStringArray(R.array.template_patterns);
        List<String> patternNames = new ArrayList<>();
        // Each array entry is a layout name, and its display name is the string resource found by
        // turning template_ into template_pattern_; template_x becomes template_pattern_x.
        for (String p : patterns)
            patternNames.add(getString(getResources().getIdentifier(p.replace("template_", "template_pattern_"),
                    "string", requireContext().getPackageName())));
        pattern.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, patternNames));
        // indexOf gives -1 for a pattern not in the array, null included, and Math.max turns that
        // into the first pattern.
        int index = Math.max(0, java.util.Arrays.asList(patterns).indexOf(template.getPattern()));
        pattern.setSelection(index, false);
        showCells(patterns[index]);
        pattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Cell choices are re-read from the template's stored map, so picks not yet saved
                // are dropped when the pattern changes.
                showCells(patterns[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        view.findViewById(R.id.template_save).setOnClickListener(v -> save(patterns[pattern.getSelectedItemPosition()]));
        return view;
    }

    /**
     * One channel choice per cell of the pattern, set to the channel the template shows there.
     */
    private void showCells(String patternName) {
        cells.removeAllViews();
        cellSpinners.clear();
        cellNames.clear();
        int layout = getResources().getIdentifier(patternName, "layout", requireContext().getPackageName());
        // Inflated with cells as parent only for layout params and never attached; only its
        // children are read.
        ViewGroup grid = (ViewGroup) LayoutInflater.from(requireContext()).inflate(layout, cells, false);
        List<String> choices = new ArrayList<>();
        choices.add(getString(R.string.template_cell_empty));
        for (Channel channel : channels)
            choices.add(channel.name);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Only direct LinearLayout children count as cells; other children are skipped and
            // take no number.
            if (!(cell instanceof LinearLayout))
                continue;
            // The cell's resource entry name is the key of the template's channel map, so each
            // cell needs an id.
            String cellName = getResources().getResourceEntryName(cell.getId());
            TextView label = new TextView(requireContext());
            label.setText(getString(R.string.template_cell, cellNames.size() + 1));
            Spinner spinner = new Spinner(requireContext());
            spinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, choices));
            // shown is null when the template has no entry for this cell; no channel id equals
            // null, so the spinner stays on the empty choice.
            ChannelId shown = template.getChannels().get(cellName);
            for (int c = 0; c < channels.size(); c++)
                if (channels.get(c).id.equals(shown))
                    spinner.setSelection(c + 1, false);
            cells.addView(label);
            cells.addView(spinner);
            cellSpinners.add(spinner);
            cellNames.add(cellName);
        }
    }

    private void save(String patternName) {
        template.setName(name.getText().toString().trim());
        template.setPattern(patternName);
        Map<String, ChannelId> map = template.getChannels();
        // Cleared first so cells of a previous pattern do not linger.
        map.clear();
        for (int i = 0; i < cellSpinners.size(); i++) {
            int choice = cellSpinners.get(i).getSelectedItemPosition();
            map.put(cellNames.get(i), choice > 0 ? channels.get(choice - 1).id : new ChannelId("", ""));
        }
        // Updated in place only when Settings holds this very object under its local id; otherwise
        // it is added.
        if (settings().getTemplate(template.getLocalId()) == template)
            settings().updateTemplate(template.getLocalId(), template);
        else
            settings().addTemplate(template);
        performNavigateBack();
    }
}
