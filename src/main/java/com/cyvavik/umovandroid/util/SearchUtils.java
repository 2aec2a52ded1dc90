package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchUtils {

    /**
     * A token is either a double-quoted phrase or a run of non-space characters. For example, red
     * "big box" 12 gives red, big box and 12. An unclosed quote stays inside its token.
     */
    private static Pattern searchPattern = Pattern.compile("(\\\"[^\\\"]+\\\")|([^ ]+)");

    public static String[] searchTextFormatted(String query) {
        List<String> strings = formatSearchText(query);
        String[] keywords = new String[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            keywords[i] = strings.get(i);
        }
        return keywords;
    }

    public static List<String> formatSearchText(String query) {
        if (TextUtils.isEmpty(query)) {
            // Null or empty input yields a fixed-size list holding one empty string, not an empty
            // list.
            return Arrays.asList("");
        }

        List<String> searchFormatted = new ArrayList<>();
        Matcher m = searchPattern.matcher(query);
        if (m != null) {
            while (m.find()) {
                String group = m.group();
                if (group.startsWith("\"") && group.endsWith("\"")) {
                    group = group.replaceAll("\"", "");
                }
                searchFormatted.add(group);
            }
        }

        return searchFormatted;
    }

    /**
     * Serve para quando a pesquisa trouxer apenas uma opção e esta opção possuir
     * alternative id igual a consulta então deve-se retornar esta opção em questão
     */
    public static boolean filterItemsByIdEquals(DataResult<Item> dataResult, ItemQuery itemQuery) {
        // True only when there is exactly one result and its alternative id equals the search
        // keywords.
        return dataResult.getQueryResult().size() == 1 &&
                dataResult.getQueryResult().get(0).getAlternativeId().equals((itemQuery.getSearchKeywords()));
    }

    /**
     * Caso o feature toggle isUseReadBarcodeWithBarcodeTypeEAN13 esteja ativado, e a resposta possua
     * menos que 13 caracteres, deve-se acrescentar um zero antes da resposta.
     */
    public static String addZeroInAnswerWhenContainsZeroInStartBarcodeRead(Context context, String answer){
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        // Only one zero is ever added: a 12-character answer becomes 13 characters, while an
        // 11-character one becomes only 12.
        if (featureToggleService.getFeatureToggle().isUseReadBarcodeWithBarcodeTypeEAN13()
                && answer.length() < 13) {
            return "0" + answer;
        }
        return answer;
    }
}
