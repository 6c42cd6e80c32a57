/*
 * Supplies, as one string, JavaScript that turns elements of an SVG seating plan in a web view
 * into clickable chairs and lets native code recolour them. Clicks flow out through an injected
 * Android object's onChairClicked. State flows in when native code calls initialiseChairs,
 * changePathColor or updateChairStatus, and each of these ends by setting fill, border colour or
 * CSS classes on the element. injectColorStyleForChair can replace the global colours that
 * updateChairStatus uses, while updateChairConfiguration ignores them and takes the colours from
 * each configuration.
 */
package com.cysavex.Utilities.FormScript;

/*
 * Generic chair and its related helper methods.
 */
public class ChairScript {

    /**
     * Get js code to be injected in web view.
     *
     * @return JS script handling chair selection.
     */
    public static String getScript() {
        // The two update paths touch different things. updateChairStatus accepts only lower-case
        // or capitalised available, unavailable or selected, ignores any other value, and changes
        // CSS classes. It paints child elements of class st9 in colorNormalText, or in
        // colorSelected when the chair is selected. updateChairConfiguration instead writes the
        // state attribute that a click reads back, plus fill and border colour, and leaves classes
        // and labels alone. injectColorStyleForChair copies color_available, color_unavailable and
        // color_selected, so a missing key makes that colour undefined, and a null argument keeps
        // the defaults.
        String script="";
        // Every element whose class contains "chair" is marked Available and wired to
        // onChairClicked on load. A click sends JSON with state, foid, path_id, background_color
        // and border_color; a chair with no state attribute reports "unselected", and one without
        // "data" or "id" attributes fails on click. initialiseChairs takes a JSON string array in
        // that same shape and skips entries whose path_id matches no element. changePathColor
        // matches by exact id, and a missing element
        // makes the update fail. makeChairUnAvailable removes the click listener, and no function
        // here adds it back. getSt7FromElement returns the element itself, so fill and border
        // apply to the chair element directly.
        script+= "//****************************** MAIN FILE TO BE USED *****************\n" +
                "var query = '[class*=chair]'; // Searching elements whoes class attribute value contains \"chair\"\n" +
                "tablePathList = document.querySelectorAll(query); // Creating a list which includs the actual rect to be interact with\n" +
                "colorSelected = \"#70C000\";\n" +
                "colorAvailable = \"#E8E8E8\";\n" +
                "colorNormalText = \"#494949\";\n" +
                "colorUnavailable = \"#7F7F7F\";\n" +
                "// Get all chair objects from svg\n" +
                "for (table = 0; table < tablePathList.length; table++) {\n" +
                "    // tablePathList[table].removeAttribute('style');\n" +
                "    tablePathList[table].addEventListener(\"click\", onChairClicked);\n" +
                "    tablePathList[table].classList.add('Available');\n" +
                "    // Update chair initial status to available.\n" +
                "}\n" +
                "\n" +
                "function getSt7FromElement(element) {\n" +
                "console.log(\"Element from st7 = \", element);\n" +
                "    return element;\n" +
                "    //return element.querySelector(\".st7\");\n" +
                "}\n" +
                "\n" +
                "function onChairClicked() {\n" +
                "    var rectElement = this;\n" +
                "// Later to be replaced with foid once image is updated.\n" +
                "    var foid = rectElement.attributes['data'].value; // Foid\n" +
                "    var pathId = rectElement.attributes['id'].value; // Extract id from selected element.\n" +
                "\n" +
                "    var stateAttribute = rectElement.attributes['state']; // // Extract state.\n" +
                "    var stateValue = \"\";\n" +
                "    if(stateAttribute == undefined) {\n" +
                "        stateValue = \"unselected\";\n" +
                "        console.log(\"State value not found = \", stateAttribute);\n" +
                "    } else {\n" +
                "        stateValue = stateAttribute.value;\n" +
                "        console.log(\"State value found = \", stateValue);\n" +
                "    }\n" +
                "\n" +
                "    var innerElement = getSt7FromElement(rectElement);\n" +
                "    console.log(\"Inner Element in onChairClicked = \", innerElement);\n" +
                "\n" +
                "// Extract backgroud color of nested element (Later change it with background color based on actual image).\n" +
                "    var backgroundColor = innerElement.style.fill;\n" +
                "\n" +
                "// Create JSONObject to send over AndroidCallback.\n" +
                "    var borderColor = innerElement.style.borderColor; // Extract border color of nested element.\n" +
                "    var chairClickedConfiguration = {\n" +
                "       \"state\" : stateValue,\n" +
                "       \"foid\" : foid,\n" +
                "       \"path_id\": pathId,\n" +
                "       \"background_color\": backgroundColor,\n" +
                "       \"border_color\": borderColor\n" +
                "         };\n" +
                "    Android.onChairClicked(JSON.stringify(chairClickedConfiguration));\n" +
                "    const attrNames = rectElement.getAttributeNames();\n" +
                "    console.log(attrNames); // \uD83D\uDC49\uFE0F ['id', 'data-id', 'class']\n" +
                "}\n" +
                "\n" +
                "/*function initialiseChairs(jsonArrayFoidObjects) {\n" +
                "    var newJson = JSON.stringify(jsonArrayFoidObjects);\n" +
                "    var obj = JSON.parse(newJson);\n" +
                "    for (var i in obj) {\n" +
                "        var foid = obj[i].foid; // form object id\n" +
                "        var state = obj[i].state; // state of form object id (available/unavailable).\n" +
                "        var chairElement = document.querySelector(\"[data='\" + foid + \"']\");\n" +
                "\n" +
                "        if (chairElement != null) {\n" +
                "            console.log(\"Changing chair status: \" + chairElement);\n" +
                "            updateChairStatus(chairElement, state);\n" +
                "        }\n" +
                "    }\n" +
                "}*/\n" +
                "\n" +
                "// Function to parse and update chairs with provided configuration.\n" +
                "/*\n" +
                "{\n" +
                "   \"state\" : \"available/unavailable/selected\",\n" +
                "   \"foid\" : \"SEAT_REFERENCE_FORM_OBJECT_ID\",\n" +
                "   \"path_id\": \"chair_path_id\",\n" +
                "   \"background_color\": \"green\",\n" +
                "   \"border_color\": \"red\"\n" +
                " }\n" +
                "*/\n" +
                "function initialiseChairs(jsonArrayOfChairs) {\n" +
                "    console.log(\"#Initialise chairs \", JSON.parse(jsonArrayOfChairs));\n" +
                "    //var newJson = JSON.stringify(jsonArrayOfChairs);\n" +
                "    //console.log(\"New JSON: \" + newJson);\n" +
                "\n" +
                "    var obj = JSON.parse(jsonArrayOfChairs);\n" +
                "    console.log(\"Var obj is: \" + obj.length);\n" +
                "\n" +
                "    for (var i in obj) {\n" +
                "    console.log(\"In For loop: \" + i);\n" +
                "        var foid = obj[i].foid; // form object id\n" +
                "        var pathId = obj[i].path_id; // path id\n" +
                "        console.log(\"FOID in loop: \" + obj[i].foid);\n" +
                "        console.log(\"FOID in loop (PathId): \" + obj[i].path_id);\n" +
                "\n" +
                "        var state = obj[i].state; // state of form object id (available/unavailable).\n" +
                "        var chairElement = document.querySelector(\"[id='\" + pathId + \"']\");\n" +
                "        console.log(\"Init chair id = : \" + obj[i].path_id);\n" +
                "        console.log(\"Init chair foid = : \" + obj[i].foid);\n" +
                "        console.log(\"Init chair state = : \" + obj[i].state);\n" +
                "        console.log(\"Init found element = : \" + chairElement);\n" +
                "\n" +
                "        if (chairElement != null) {\n" +
                "            console.log(\"Changing chair status of : \" + pathId);\n" +
                "            updateChairConfiguration(chairElement, obj[i]);\n" +
                "        }\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "/* Update chair UI based on the configuration provided.\n" +
                "{\n" +
                "   \"state\" : \"available/unavailable/selected\",\n" +
                "   \"foid\" : \"SEAT_REFERENCE_FORM_OBJECT_ID\",\n" +
                "   \"path_id\": \"chair_path_id\",\n" +
                "   \"background_color\": \"green\",\n" +
                "   \"border_color\": \"red\"\n" +
                " }\n" +
                "*/\n" +
                "function updateChairConfiguration(chairElement, chairConfiguration) {\n" +
                "    // todo add validation for null configuration.\n" +
                "    chairElement.setAttribute(\"state\", chairConfiguration.state);\n" +
                "\n" +
                "    var chair = getSt7FromElement(chairElement);\n" +
                "    chair.style[\"fill\"] = chairConfiguration.background_color;\n" +
                "    chair.style[\"borderColor\"] = chairConfiguration.border_color;\n" +
                "\n" +
                "    console.log(\"Updating chair based on configuration:\", chairConfiguration);\n" +
                "\n" +
                "    //var chairLabels = chairElement.querySelectorAll(\".st9\"); // Extract chair label from clicked element.\n" +
                "    //for (labelIndex = 0; labelIndex < chairLabels.length; labelIndex++) {\n" +
                "      //  chairLabels[labelIndex].style[\"fill\"] = chairConfiguration.background_color;\n" +
                "    //}\n" +
                "}\n" +
                "\n" +
                "// Inject color style for chair in script.\n" +
                "function injectColorStyleForChair(jsonObjectColorStyle) {\n" +
                "    if (jsonObjectColorStyle != null) {\n" +
                "        var json = JSON.stringify(jsonObjectColorStyle);\n" +
                "        var obj = JSON.parse(json);\n" +
                "        colorAvailable = obj.color_available;\n" +
                "        colorUnavailable = obj.color_unavailable;\n" +
                "        colorSelected = obj.color_selected;\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "// Update chair state to given one e.g available, unavailable, selected.\n" +
                "function updateChairStatus(chairElement, state) {\n" +
                "    if (state == \"available\" || state == \"Available\") {\n" +
                "        makeChairAvailable(chairElement);\n" +
                "    } else if (state == \"unavailable\" || state == \"Unavailable\") {\n" +
                "        makeChairUnAvailable(chairElement);\n" +
                "    } else if (state == \"selected\" || state == \"Selected\") {\n" +
                "        makeChairSelected(chairElement);\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "// Make chair available so that user can select it.\n" +
                "function makeChairAvailable(chairElement) {\n" +
                "\n" +
                "    // make white\n" +
                "    console.log(\"Make Available\");\n" +
                "    console.log(chairElement);\n" +
                "\n" +
                "    //  Extract single chair element from clicked element. Assuming there will be only one element for chair current element.\n" +
                "    var chair = getSt7FromElement(chairElement);\n" +
                "\n" +
                "    chair.style[\"fill\"] = colorAvailable;\n" +
                "\n" +
                "    var chairLabels = chairElement.querySelectorAll(\".st9\"); // Extract chair label from clicked element.\n" +
                "    for (labelIndex = 0; labelIndex < chairLabels.length; labelIndex++) {\n" +
                "        chairLabels[labelIndex].style[\"fill\"] = colorNormalText;\n" +
                "    }\n" +
                "\n" +
                "\n" +
                "    chairElement.classList.remove('Selected');\n" +
                "    chairElement.classList.remove('Unvailable');\n" +
                "\n" +
                "    chairElement.classList.add('Available');\n" +
                "    chairElement.classList.add('default');\n" +
                "\n" +
                "}\n" +
                "\n" +
                "// Make chair unavailable so that user cannot select it.\n" +
                "function makeChairUnAvailable(chairElement) {\n" +
                "    // make grayedout\n" +
                "    console.log(\"Make UnAvailable\");\n" +
                "\n" +
                "    //  Extract single chair element from clicked element. Assuming there will be only one element for chair current element.\n" +
                "    var chair = getSt7FromElement(chairElement);\n" +
                "    chair.style[\"fill\"] = colorUnavailable;\n" +
                "\n" +
                "    var chairLabels = chairElement.querySelectorAll(\".st9\"); // Extract chair label from clicked element.\n" +
                "    for (labelIndex = 0; labelIndex < chairLabels.length; labelIndex++) {\n" +
                "        chairLabels[labelIndex].style[\"fill\"] = colorNormalText;\n" +
                "    }\n" +
                "\n" +
                "    chairElement.classList.remove('Selected');\n" +
                "    chairElement.classList.remove('Available');\n" +
                "    chairElement.classList.add('Unvailable');\n" +
                "\n" +
                "    // Remove any event listener attached.\n" +
                "    chairElement.removeEventListener(\"click\", onChairClicked);\n" +
                "}\n" +
                "\n" +
                "// Make chair selected so that user can see which chair he has selected.\n" +
                "function makeChairSelected(chairElement) {\n" +
                "    // make it green\n" +
                "    console.log(\"Make Selected\");\n" +
                "    //  console.log(chairElement);\n" +
                "\n" +
                "    //  Extract single chair element from clicked element. Assuming there will be only one element for chair current element.\n" +
                "    var chair = getSt7FromElement(chairElement)\n" +
                "\n" +
                "    chair.style[\"fill\"] = colorSelected;\n" +
                "\n" +
                "    var chairLabels = chairElement.querySelectorAll(\".st9\"); // Extract chair label from clicked element.\n" +
                "    for (labelIndex = 0; labelIndex < chairLabels.length; labelIndex++) {\n" +
                "        chairLabels[labelIndex].style[\"fill\"] = colorSelected;\n" +
                "    }\n" +
                "\n" +
                "    chairElement.classList.remove('Available');\n" +
                "    chairElement.classList.remove('Unvailable');\n" +
                "    chairElement.classList.add('Selected');\n" +
                "}\n" +
                "\n" +
                "function changePathColor(pathDetails) {\n" +
                "    // Get element from pathId and change its color.\n" +
                "\n" +
                "    var config = JSON.parse(pathDetails);\n" +
                "    console.log(\"Changing path color from javascript = \" + config.path_id);\n" +
                "    var path = document.getElementById(config.path_id);\n" +
                "    console.log(\"Path after query in changePathColor = \" + path);\n" +
                "\n" +
                "    //var chair = getSt7FromElement(path);\n" +
                "    updateChairConfiguration(path, config);\n" +
                "}";
        // Chair elements are collected when the script runs, so it must be evaluated after the SVG
        // is in the page. Chairs added later get no click listener and no Available class.
        return script;
    }
}
