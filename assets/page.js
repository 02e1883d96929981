// Called by MainActivity as javascript:setBackground("lineNo"): marks the line being recited and clears the others.
function setBackground(lineNo) {
	var lines = document.getElementsByTagName("p");
	for (var i = 0; i < lines.length; i++)
		lines[i].style.backgroundColor = (lines[i].id == lineNo) ? "#ffeb3b" : "";
}
