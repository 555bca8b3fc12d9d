/* miniNotification: jQuery plugin that slides a notification element down from the top of the page, stacked
   under those still shown, and hides it after a while or on click. */
(function ($) {
	$.fn.miniNotification = function (options) {
		var opcoes = $.extend({ tempo: 5000, velocidade: 300 }, options);
		return this.each(function () {
			var el = $(this);
			var topo = 0;
			$('.notification:visible').not(el).each(function () {
				topo = Math.max(topo, $(this).position().top + $(this).outerHeight() + 4);
			});
			var esconder = function () {
				el.slideUp(opcoes.velocidade, function () {
					el.remove();
				});
			};
			el.css('top', topo + 'px').slideDown(opcoes.velocidade);
			el.on('click', esconder);
			setTimeout(esconder, opcoes.tempo);
		});
	};
})(jQuery);
