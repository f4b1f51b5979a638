/*
 * Appended at build time to marked's browser bundle (npm "marked" 4.3.0, MIT, unpacked from its webjar) to make
 * resources/marked/marked.dvt.rhino.js, which MarkdownCommentFormatter evaluates in the "rhino" script engine.
 * dvt.parse(text, admonitions) renders Markdown to HTML; when admonitions is true it also turns
 *   !!! kind "Optional title"
 *       indented body
 * into <div class="admonition kind"><p class="admonition-title">title</p>body</div>.
 */
var dvt = (function () {
	var admonition = {
		name: 'admonition',
		level: 'block',
		start: function (src) {
			var i = src.indexOf('!!!');
			return i < 0 ? undefined : i;
		},
		tokenizer: function (src) {
			var m = /^!!! *([\w-]+)(?: +"([^"]*)")? *(?:\n|$)((?:(?: {4}|\t).*(?:\n|$)|[ \t]*\n)*)/.exec(src);
			if (!m)
				return undefined;
			var title = m[2] !== undefined ? m[2] : m[1].charAt(0).toUpperCase() + m[1].substring(1);
			return { type: 'admonition', raw: m[0], kind: m[1], title: title,
				tokens: this.lexer.blockTokens(m[3].replace(/^(?: {4}|\t)/gm, ''), []) };
		},
		renderer: function (token) {
			var title = token.title ? '<p class="admonition-title">'
					+ token.title.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;') + '</p>' : '';
			return '<div class="admonition ' + token.kind + '">' + title + this.parser.parse(token.tokens) + '</div>\n';
		}
	};
	var admonitionsOn = false;
	return {
		parse: function (text, admonitions) {
			if (admonitions && !admonitionsOn) {
				marked.use({ extensions: [admonition] });
				admonitionsOn = true;
			}
			return marked.parse(String(text));
		}
	};
})();
